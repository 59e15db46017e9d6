/*
 * Holds the invoice list screen's state: the repository's invoice flow is shared as a StateFlow,
 * combined with the search text, and exposed as a filtered list. Deleting an invoice runs in one
 * coroutine that first adjusts product stock, then removes its payments, then removes the invoice.
 */
package com.example.hagy.presentation.invoice.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.repository.FriendRepository
import com.example.hagy.domain.repository.InvoicePaymentRepository
import com.example.hagy.domain.repository.InvoiceRepository
import com.example.hagy.domain.repository.ProductRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class InvoiceListViewModel(
    private val repository: InvoiceRepository,
    private val friendRepository: FriendRepository,
    private val invoicePaymentRepository: InvoicePaymentRepository,
    private val productRepository: ProductRepository
) : ViewModel() {

    // Manage search query state here
    private val _searchQuery = MutableStateFlow("")
    val searchQuery = _searchQuery.asStateFlow()

    /**
     * Stays subscribed to the repository for 5 seconds after the last collector leaves, and reads
     * as an empty list until the first emission.
     */
    private val _allInvoices = repository.getAllInvoices()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    val invoices: StateFlow<List<Invoice>> = combine(
        _allInvoices,
        _searchQuery
    ) { list, query ->
        if (query.isBlank()) {
            // A blank query, such as "  ", shows every invoice unfiltered.
            list
        } else {
            // Matches name or phone case-insensitively, so "ann" matches "Joanna"; a null phone
            // counts as no match.
            list.filter { invoice ->
                invoice.customerName.contains(query, ignoreCase = true) ||
                invoice.customerPhone?.contains(query, ignoreCase = true) == true
            }
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Setter for UI
    fun onSearchQueryChange(query: String) {
        // Each new value re-runs the combine, which filters the current list again.
        _searchQuery.value = query
    }

    fun deleteInvoice(invoice: Invoice) {
        // The steps run in order inside one coroutine, so if one step throws, the later steps do
        // not run.
        viewModelScope.launch {
            // 1. Revert Stock
            invoice.items.forEach { item ->
                val product = productRepository.getProductByName(item.description)
                // Products are looked up by the item's description; items with no matching product
                // leave stock unchanged.
                if (product != null) {
                    // Sales invoices add the quantity back to stock,
                    // other invoices deduct it again
                    val change = if (invoice.type == InvoiceType.SALES) {
                        // For example, a sales item with quantity 3 gives a change of 3.0.
                        item.quantity.toDouble() // Add back
                    } else {
                        -item.quantity.toDouble() // Deduct
                    }
                    productRepository.updateStock(item.description, change)
                }
            }
            
            // 2. Delete Payments
            invoicePaymentRepository.deletePaymentsForInvoice(invoice.id)

            // 3. Delete Invoice
            repository.deleteInvoice(invoice)
        }
    }
}
