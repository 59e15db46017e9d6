/*
 * Creates an item ledger view model bound to one product name, fixed when the factory is built,
 * with the invoice repository as its source.
 */
package com.example.hagy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.hagy.presentation.inventory.ItemLedgerViewModel

class ItemLedgerViewModelFactory(
    private val app: HagyApplication,
    private val productName: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ItemLedgerViewModel(app.invoiceRepository, productName) as T
}
