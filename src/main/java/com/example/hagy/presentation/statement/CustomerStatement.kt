/*
 * Bundles one customer's contact details, transactions, and separate owed and owing totals into
 * one statement.
 */
package com.example.hagy.presentation.statement

data class CustomerStatement(
    val customerId: Long,
    val customerName: String,
    val customerPhone: String,
    val transactions: List<Transaction>,
    val totalOwed: Double,
    val totalOwing: Double
)
