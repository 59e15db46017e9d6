/*
 * Adapts a PaymentDao to the PaymentRepository interface, converting between stored entities and
 * domain Payment objects, and exposes per-debt payment lists and paid totals.
 */
package com.example.hagy.data.repository

import com.example.hagy.data.local.PaymentDao
import com.example.hagy.data.local.toDomain
import com.example.hagy.data.local.toEntity
import com.example.hagy.domain.model.Payment
import com.example.hagy.domain.repository.PaymentRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PaymentRepositoryImpl(
    private val dao: PaymentDao
) : PaymentRepository {

    override fun getPaymentsForDebt(debtId: Long): Flow<List<Payment>> =
        dao.getPaymentsForDebt(debtId).map { list -> list.map { it.toDomain() } }

    override suspend fun insertPayment(payment: Payment) =
        dao.insertPayment(payment.toEntity())

    override suspend fun deletePayment(payment: Payment) =
        dao.deletePayment(payment.toEntity())

    override suspend fun deletePaymentsForDebt(debtId: Long) =
        dao.deletePaymentsForDebt(debtId)

    /**
     * A null total from the DAO becomes 0.0, so callers of this method always get a number.
     */
    override suspend fun getTotalPaidForDebt(debtId: Long): Double =
        dao.getTotalPaidForDebt(debtId) ?: 0.0

    /**
     * Unlike getTotalPaidForDebt, this passes a null total through unchanged, so collectors must
     * handle null themselves.
     */
    override fun getTotalPaidAll(): Flow<Double?> =
        dao.getTotalPaidAll()
}
