/*
 * One payment toward an invoice, linked by invoiceId; date defaults to the epoch milliseconds at
 * construction.
 */
package com.example.hagy.domain.model

data class InvoicePayment(
    val id: Long = 0,
    val invoiceId: Long,
    val amount: Double,
    val date: Long = System.currentTimeMillis(),
    val note: String? = null,
    val paymentMethod: String = "نقدي"
)
