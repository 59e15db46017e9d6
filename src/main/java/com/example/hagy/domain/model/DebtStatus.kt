/*
 * Lists the three states a debt record can be in.
 */
package com.example.hagy.domain.model

enum class DebtStatus {
    PENDING, CONFIRMED, PAID
}
