package com.example.hagy.domain.model

/**
 * Debt requires a type; unlike status, it has no default.
 */
enum class DebtType {
    OWED, // To Me
    OWING // By Me
}
