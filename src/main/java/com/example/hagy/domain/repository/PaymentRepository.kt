/*
 * Defines payment storage by debt ID: payment lists and the nullable overall total stream as
 * Flows, while writes and per-debt totals suspend.
 */
package com.example.hagy.domain.repository

import com.example.hagy.domain.model.Payment
import kotlinx.coroutines.flow.Flow

interface PaymentRepository {
    fun getPaymentsForDebt(debtId: Long): Flow<List<Payment>>
    suspend fun insertPayment(payment: Payment)
    suspend fun deletePayment(payment: Payment)
    suspend fun getTotalPaidForDebt(debtId: Long): Double
    suspend fun deletePaymentsForDebt(debtId: Long)
    fun getTotalPaidAll(): Flow<Double?>
}
