/*
 * Gives the UI a filtered list of debts, newest first, driven by a search query and a type filter
 * held as state flows. At construction the view model starts one coroutine that combines the
 * repository's debt stream with both inputs. It rewrites the debts state whenever any of the three
 * emits. The two setters only change their input flows, and deletion is handed to the repository.
 * The list changes only when the combined pipeline emits again.
 */
package com.example.hagy.presentation.debt

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.repository.DebtRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class DebtListViewModel(
    private val debtRepository: DebtRepository
) : ViewModel() {
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _filterType = MutableStateFlow(DebtFilterType.ALL)
    val filterType: StateFlow<DebtFilterType> = _filterType.asStateFlow()

    private val _debts = MutableStateFlow<List<Debt>>(emptyList())
    val debts: StateFlow<List<Debt>> = _debts.asStateFlow()

    /**
     * Collection starts here, so debts stays an empty list until the repository stream first
     * emits.
     */
    init {
        loadDebts()
    }

    private fun loadDebts() {
        viewModelScope.launch {
            combine(
                debtRepository.getAllDebts(),
                _searchQuery,
                _filterType
            ) { allDebts, query, filter ->
                allDebts
                    .filter { debt ->
                        val matchesQuery = query.isBlank() ||
                                debt.title.contains(query, ignoreCase = true) ||
                                debt.personName.contains(query, ignoreCase = true) ||
                                (debt.phoneNumber?.contains(query, ignoreCase = true) == true)

                        val matchesFilter = when (filter) {
                            DebtFilterType.ALL -> true
                            DebtFilterType.OWED -> debt.type == DebtType.OWED
                            DebtFilterType.OWING -> debt.type == DebtType.OWING
                        }

                        matchesQuery && matchesFilter
                    }
                    .sortedByDescending { it.date }
            }.collect { filteredDebts ->
                _debts.value = filteredDebts
            }
        }
    }

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
    }

    fun onFilterTypeChange(type: DebtFilterType) {
        _filterType.value = type
    }

    /**
     * The debt is not removed from the list here; it disappears only once the repository stream
     * emits without it.
     */
    fun deleteDebt(debt: Debt) {
        viewModelScope.launch {
            debtRepository.deleteDebt(debt)
        }
    }
}
