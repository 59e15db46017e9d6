/*
 * Groups a name with an amount total and a transaction count, compared by value.
 */
package com.example.hagy.presentation.reports

data class CustomerData(
    val name: String,
    val totalAmount: Double,
    val transactionCount: Int
)
