/*
 * Stock item whose prices and quantity are Doubles defaulting to zero, so fractional stock is
 * allowed.
 */
package com.example.hagy.domain.model

data class Product(
    val id: Long = 0,
    val name: String,
    val purchasePrice: Double = 0.0,
    val sellingPrice: Double = 0.0,
    val stockQuantity: Double = 0.0
)
