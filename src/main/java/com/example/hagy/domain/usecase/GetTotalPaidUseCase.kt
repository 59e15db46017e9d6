/*
 * Suspends to fetch one debt's paid total from PaymentRepository and returns it unchanged.
 */
package com.example.hagy.domain.usecase

import com.example.hagy.domain.repository.PaymentRepository

class GetTotalPaidUseCase(private val repository: PaymentRepository) {
    suspend operator fun invoke(debtId: Long): Double {
        return repository.getTotalPaidForDebt(debtId)
    }
}
