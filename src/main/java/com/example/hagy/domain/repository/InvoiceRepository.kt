/*
 * Defines invoice storage: the full invoice list streams as a Flow, while lookup by ID and writes
 * are suspend calls.
 */
package com.example.hagy.domain.repository

import com.example.hagy.domain.model.Invoice
import kotlinx.coroutines.flow.Flow

interface InvoiceRepository {
    fun getAllInvoices(): Flow<List<Invoice>>
    suspend fun getInvoiceById(id: Long): Invoice?
    suspend fun insertInvoice(invoice: Invoice): Long
    suspend fun updateInvoice(invoice: Invoice)
    suspend fun deleteInvoice(invoice: Invoice)
}
