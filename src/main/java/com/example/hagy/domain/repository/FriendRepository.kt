/*
 * Contract for stored friends, working directly on the data-layer FriendEntity: observe all as a
 * Flow, look up by name, add and delete.
 */
package com.example.hagy.domain.repository

import com.example.hagy.data.local.FriendEntity
import kotlinx.coroutines.flow.Flow

interface FriendRepository {
    fun getAllFriends(): Flow<List<FriendEntity>>
    suspend fun getFriendByName(name: String): FriendEntity?
    suspend fun addFriend(friend: FriendEntity): Long
    suspend fun deleteFriend(friend: FriendEntity)
}
