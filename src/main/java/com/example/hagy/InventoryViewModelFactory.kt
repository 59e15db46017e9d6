/*
 * Supplies the inventory view model with the product and invoice repositories from the application
 * object; modelClass is not consulted.
 */
package com.example.hagy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.hagy.presentation.inventory.InventoryViewModel

class InventoryViewModelFactory(private val app: HagyApplication) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        InventoryViewModel(app.productRepository, app.invoiceRepository) as T
}
