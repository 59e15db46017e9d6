/*
 * Forwards friend reads and writes straight to the Friend DAO, passing the stored entity type
 * through unchanged rather than mapping it to a domain model.
 */
package com.example.hagy.data.repository

import com.example.hagy.data.local.FriendDao
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.repository.FriendRepository
import kotlinx.coroutines.flow.Flow

class FriendRepositoryImpl(private val dao: FriendDao) : FriendRepository {
    override fun getAllFriends(): Flow<List<FriendEntity>> = dao.getAllFriends()
    /**
     * Returns the Long that the DAO insert yields.
     */
    override suspend fun addFriend(friend: FriendEntity): Long = dao.insertFriend(friend)
    override suspend fun deleteFriend(friend: FriendEntity) { dao.deleteFriend(friend) }
    override suspend fun getFriendByName(name: String): FriendEntity? = dao.getFriendByName(name)
}
