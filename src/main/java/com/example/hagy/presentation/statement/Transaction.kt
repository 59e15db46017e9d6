package com.example.hagy.presentation.statement

// Transaction sealed class to unify all types
sealed class Transaction {
    /**
     * Sealed: a when over the four subtypes needs no else.
     */
    abstract val id: Long
    abstract val date: Long
}
