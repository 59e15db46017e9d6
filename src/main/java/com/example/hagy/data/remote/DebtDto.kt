/*
 * Plain data holder for one debt record received from the remote API.
 */
package com.example.hagy.data.remote

data class DebtDto(
    val id: Long,
    val title: String,
    val amount: Double,
    val type: String,
    val status: String,
    val personName: String,
    val date: Long
)
