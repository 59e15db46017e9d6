package com.example.hagy.presentation.statement

// Filter type for transactions
enum class TransactionType {
    /**
     * ALL is first, so ordinal 0 and entries[0] select it.
     */
    ALL, INVOICE, DEBT, PAYMENT
}
