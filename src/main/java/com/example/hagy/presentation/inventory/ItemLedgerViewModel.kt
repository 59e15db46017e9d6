/*
 * Builds a newest-first movement history for one product from all invoices. Loading starts in the
 * constructor and collects the repository's invoice flow inside viewModelScope. Each emission
 * rebuilds the whole list and replaces what movements exposes.
 */
package com.example.hagy.presentation.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.repository.InvoiceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ItemLedgerViewModel(
    private val invoiceRepository: InvoiceRepository,
    val productName: String
) : ViewModel() {

    /**
     * Starts empty, so observers see an empty list until the first invoice emission arrives.
     */
    private val _movements = MutableStateFlow<List<ItemMovement>>(emptyList())
    val movements: StateFlow<List<ItemMovement>> = _movements

    init {
        loadMovements()
    }

    private fun loadMovements() {
        // Items match only when their description exactly equals productName, with case counting.
        // For example, invoices dated 100 and 200 that each hold a match yield movements dated
        // [200, 100].
        viewModelScope.launch {
            // جلب كل الفواتير
            invoiceRepository.getAllInvoices().collect { invoices ->
                // البحث عن الصنف في كل فاتورة
                val filteredMovements = invoices.flatMap { invoice ->
                    invoice.items
                        .filter { it.description == productName } // تطابق حرفي
                        .map { item ->
                            ItemMovement(
                                date = invoice.date,
                                type = invoice.type,
                                quantity = item.quantity,
                                price = item.price,
                                customerName = invoice.customerName
                            )
                        }
                }
                // ترتيب من الجديد للقديم
                _movements.value = filteredMovements.sortedByDescending { it.date }
            }
        }
    }
}
