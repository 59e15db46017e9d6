package com.example.hagy.presentation.statement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.hagy.domain.repository.DebtRepository
import com.example.hagy.domain.repository.InvoiceRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Accounts start empty, and upstream flows stop five seconds after the last collector leaves.
 */
class StatementViewModel(
    private val debtRepository: DebtRepository,
    private val invoiceRepository: InvoiceRepository
) : ViewModel() {

    // Search query for filtering accounts
    private val _searchQuery = MutableStateFlow("")
    /**
     * Read-only view; only onSearchQueryChange writes the query.
     */
    val searchQuery: StateFlow<String> = _searchQuery

    // Distinct account names from debts and invoices, filtered by the search query
    val activeAccounts: StateFlow<List<String>> = combine(
        debtRepository.getAllDebts(),
        invoiceRepository.getAllInvoices(),
        _searchQuery
    ) { debts, invoices, query ->
        val debtPeople = debts.map { it.personName }.distinct()
        val invoiceCustomers = invoices.map { it.customerName }.distinct()
        // Merges both sources so a name with debts and invoices appears once, debts first.
        val allNames = (debtPeople + invoiceCustomers).distinct()
        // When the query is blank, return all names; otherwise, filter
        if (query.isBlank()) {
            allNames
        } else {
            // Filter using "startsWith" (ignore case)
            allNames.filter { it.startsWith(query, ignoreCase = true) }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Update the search query
    fun onSearchQueryChange(newQuery: String) {
        // StateFlow drops equal values, so setting the same query again does not re-filter.
        _searchQuery.value = newQuery
    }
}
