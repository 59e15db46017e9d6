/*
 * Wraps PaymentRepository.insertPayment as an invokable suspend function, adding no validation of
 * its own.
 */
package com.example.hagy.domain.usecase

import com.example.hagy.domain.model.Payment
import com.example.hagy.domain.repository.PaymentRepository

class AddPaymentUseCase(private val repository: PaymentRepository) {
    suspend operator fun invoke(payment: Payment) {
        repository.insertPayment(payment)
    }
}
