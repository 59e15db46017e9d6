/*
 * Groups the three payment use cases into one data class value.
 */
package com.example.hagy.domain.usecase

data class PaymentUseCases(
    val getPayments: GetPaymentsUseCase,
    val addPayment: AddPaymentUseCase,
    val getTotalPaid: GetTotalPaidUseCase
)
