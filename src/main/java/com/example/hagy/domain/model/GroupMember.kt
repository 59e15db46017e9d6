/*
 * One person in a group, linked back to it by groupId, with an optional phone.
 */
package com.example.hagy.domain.model

data class GroupMember(
    val id: Long = 0,
    val groupId: Long = 0,
    val name: String,
    val phoneNumber: String? = null
)
