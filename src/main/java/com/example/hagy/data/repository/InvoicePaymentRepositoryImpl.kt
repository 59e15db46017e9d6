/*
 * Bridges invoice payment storage and the domain layer. Reads map DAO entities to InvoicePayment,
 * writes convert with toEntity first, and payments can be removed one at a time or all at once by
 * invoice id.
 */
package com.example.hagy.data.repository

import com.example.hagy.data.local.InvoicePaymentDao
import com.example.hagy.data.local.toDomain
import com.example.hagy.data.local.toEntity
import com.example.hagy.domain.model.InvoicePayment
import com.example.hagy.domain.repository.InvoicePaymentRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class InvoicePaymentRepositoryImpl(
    private val dao: InvoicePaymentDao
) : InvoicePaymentRepository {

    override fun getPaymentsForInvoice(invoiceId: Long): Flow<List<InvoicePayment>> =
        dao.getPaymentsForInvoice(invoiceId).map { list -> list.map { it.toDomain() } }

    override suspend fun insertPayment(payment: InvoicePayment) {
        dao.insertPayment(payment.toEntity())
    }

    override suspend fun deletePayment(payment: InvoicePayment) {
        dao.deletePayment(payment.toEntity())
    }

    override suspend fun deletePaymentsForInvoice(invoiceId: Long) {
        dao.deletePaymentsForInvoice(invoiceId)
    }

    // A missing sum (no payments yet) counts as zero
    override suspend fun getTotalPaidForInvoice(invoiceId: Long): Double =
        dao.getTotalPaidForInvoice(invoiceId) ?: 0.0

    /**
     * Unlike the per-invoice total, a null sum is not defaulted to zero here, so collectors must
     * handle it themselves.
     */
    override fun getTotalPaidAll(): Flow<Double?> =
        dao.getTotalPaidAll()
}
