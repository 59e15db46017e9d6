/*
 * Holds the debt list filter choices: every debt, owed debts or owing debts.
 */
package com.example.hagy.presentation.debt

enum class DebtFilterType {
    ALL,
    OWED,
    OWING
}
