/*
 * The two invoice kinds: sales and purchase.
 */
package com.example.hagy.domain.model

enum class InvoiceType {
    SALES, PURCHASE
}
