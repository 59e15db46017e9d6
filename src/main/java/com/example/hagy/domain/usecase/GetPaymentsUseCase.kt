/*
 * Returns the payment Flow for one debt ID straight from PaymentRepository through invoke, with no
 * filtering or mapping added.
 */
package com.example.hagy.domain.usecase

import com.example.hagy.domain.model.Payment
import com.example.hagy.domain.repository.PaymentRepository
import kotlinx.coroutines.flow.Flow

class GetPaymentsUseCase(private val repository: PaymentRepository) {
    operator fun invoke(debtId: Long): Flow<List<Payment>> {
        return repository.getPaymentsForDebt(debtId)
    }
}
