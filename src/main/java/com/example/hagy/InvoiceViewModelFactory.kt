/*
 * Creates the invoice view model from four application repositories plus a SavedStateHandle built
 * from the creation extras.
 */
package com.example.hagy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

import com.example.hagy.presentation.invoice.InvoiceViewModel

class InvoiceViewModelFactory(private val app: HagyApplication) : ViewModelProvider.Factory {
    /**
     * This overrides the create that takes extras so createSavedStateHandle can read the owners
     * and default arguments carried in them; if those keys are absent, that call throws.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        InvoiceViewModel(
            app.invoiceRepository,
            app.friendRepository,
            app.invoicePaymentRepository,
            app.productRepository,
            extras.createSavedStateHandle()
        ) as T
}
