package com.example.hagy.domain.model

/**
 * Debt requires a type; unlike status, it has no default.
 */
enum class DebtType {
    OWED, // By Me: the user owes the person
    OWING // To Me: the person owes the user
}
