package com.example.hagy.presentation.statement

import com.example.hagy.domain.model.InvoicePayment

// Payment transaction
data class PaymentTransaction(
    override val id: Long,
    val payment: InvoicePayment,
    override val date: Long
) : Transaction()
