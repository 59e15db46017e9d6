package com.example.hagy.presentation.statement

import com.example.hagy.domain.model.Invoice

// Invoice transaction
data class InvoiceTransaction(
    override val id: Long,
    val invoice: Invoice,
    override val date: Long
) : Transaction()
