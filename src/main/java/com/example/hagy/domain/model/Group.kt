/*
 * A named group that holds its members as a list, which is empty by default.
 */
package com.example.hagy.domain.model

data class Group(
    val id: Long = 0,
    val name: String,
    val members: List<GroupMember> = emptyList()
)
