/*
 * Adapts an InvoiceDao to the InvoiceRepository interface, converting stored entities to domain
 * Invoice objects on reads and back on writes, so callers never handle entities.
 */
package com.example.hagy.data.repository

import com.example.hagy.data.local.InvoiceDao
import com.example.hagy.data.local.toDomain
import com.example.hagy.data.local.toEntity
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.repository.InvoiceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class InvoiceRepositoryImpl(
    private val dao: InvoiceDao
) : InvoiceRepository {

    /**
     * Each list the DAO's Flow emits is converted element by element, so this Flow emits whenever
     * the DAO's does.
     */
    override fun getAllInvoices(): Flow<List<Invoice>> =
        dao.getAllInvoices().map { list -> list.map { it.toDomain() } }

    override suspend fun insertInvoice(invoice: Invoice): Long =
        dao.insertInvoice(invoice.toEntity())

    /**
     * Returns null when no row matches the id, and the conversion is skipped in that case.
     */
    override suspend fun getInvoiceById(id: Long): Invoice? =
        dao.getInvoiceById(id)?.toDomain()

    override suspend fun deleteInvoice(invoice: Invoice) =
        dao.deleteInvoice(invoice.toEntity())

    override suspend fun updateInvoice(invoice: Invoice) =
        dao.updateInvoice(invoice.toEntity())
}
