/*
 * One invoice line with a description, a unit price, a quantity that defaults to one and an
 * optional sellingPrice.
 */
package com.example.hagy.domain.model

data class InvoiceItem(
    val description: String,
    val price: Double,
    val quantity: Int = 1,
    val sellingPrice: Double? = null
)
