/*
 * A customer invoice whose total is derived from its items.
 */
package com.example.hagy.domain.model

data class Invoice(
    val id: Long = 0,
    val customerName: String,
    val customerPhone: String? = null,
    val items: List<InvoiceItem> = emptyList(),
    val date: Long = System.currentTimeMillis(),
    val isConvertedToDebt: Boolean = false,
    val type: InvoiceType = InvoiceType.SALES
) {
    /**
     * This is recomputed on each read as price times quantity, and sellingPrice is ignored; for
     * example, items 2×5.0 and 1×3.0 give 13.0.
     */
    val totalAmount: Double get() = items.sumOf { it.price * it.quantity }
}
