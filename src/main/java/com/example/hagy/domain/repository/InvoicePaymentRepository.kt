/*
 * Contract for invoice payments keyed by invoiceId: add or remove single payments or all of an
 * invoice's payments, read one invoice's paid total, and observe payment lists and the nullable
 * grand total.
 */
package com.example.hagy.domain.repository

import com.example.hagy.domain.model.InvoicePayment
import kotlinx.coroutines.flow.Flow

interface InvoicePaymentRepository {
    suspend fun insertPayment(payment: InvoicePayment)
    suspend fun deletePayment(payment: InvoicePayment)
    suspend fun deletePaymentsForInvoice(invoiceId: Long)
    suspend fun getTotalPaidForInvoice(invoiceId: Long): Double
    fun getPaymentsForInvoice(invoiceId: Long): Flow<List<InvoicePayment>>
    fun getTotalPaidAll(): Flow<Double?>
}
