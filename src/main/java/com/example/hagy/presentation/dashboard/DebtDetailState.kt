/*
 * Holds the data for one debt's detail screen: the debt, its payments, the paid and remaining
 * sums, and the user's contact strings, all empty by default.
 */
package com.example.hagy.presentation.dashboard

import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.Payment

data class DebtDetailState(
    val debt: Debt? = null,
    val payments: List<Payment> = emptyList(),
    val totalPaid: Double = 0.0,
    val remainingAmount: Double = 0.0,
    val userCompanyName: String = "",
    val userPhoneNumber: String = ""
)
