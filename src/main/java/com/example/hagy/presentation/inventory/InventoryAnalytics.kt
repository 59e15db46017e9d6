/*
 * Immutable snapshot of inventory counts, plus stock value and expected profit as doubles.
 */
package com.example.hagy.presentation.inventory

data class InventoryAnalytics(

    val totalProducts: Int,
    val lowStockProducts: Int,
    val inventoryValue: Double, // قيمة المخزون
    val estimatedProfit: Double, // الربح المتوقع
    val outOfStockProducts: Int,
    val healthyStockProducts: Int
)
