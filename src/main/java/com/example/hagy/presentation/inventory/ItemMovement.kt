/*
 * One invoice line for a product, with that invoice's date, type and customer.
 */
package com.example.hagy.presentation.inventory

import com.example.hagy.domain.model.InvoiceType

data class ItemMovement(

    val date: Long,
    val type: InvoiceType,
    val quantity: Int,
    val price: Double,
    val customerName: String
)
