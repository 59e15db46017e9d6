package com.example.hagy.presentation.statement

import com.example.hagy.domain.model.Payment

// Debt Payment transaction
data class DebtPaymentTransaction(
    override val id: Long,
    val payment: Payment,
    override val date: Long
) : Transaction()
