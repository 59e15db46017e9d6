/*
 * Value type for one debt with a named person, holding its direction and status.
 */
package com.example.hagy.domain.model

/**
 * If date is omitted, it takes the epoch milliseconds at the moment of construction.
 */
data class Debt(
    val id: Long = 0,
    val title: String,
    val amount: Double,
    val type: DebtType,
    val status: DebtStatus = DebtStatus.PENDING,
    val personName: String,
    val phoneNumber: String? = null,
    val date: Long = System.currentTimeMillis(),
    val proofImagePath: String? = null,
    val proofAudioPath: String? = null,
    val groupId: Long? = null
)
