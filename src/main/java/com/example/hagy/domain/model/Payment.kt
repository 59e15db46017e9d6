/*
 * One payment against a debt, linked by debtId; date defaults to the epoch milliseconds at
 * construction.
 */
package com.example.hagy.domain.model

data class Payment(
    val id: Long = 0,
    val debtId: Long,
    val amount: Double,
    val date: Long = System.currentTimeMillis(),
    val note: String? = null,
    val paymentMethod: String = "نقدي"
)
