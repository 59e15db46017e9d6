/*
 * Creates the templates view model, which takes no constructor arguments, so this factory needs no
 * application reference.
 */
package com.example.hagy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.hagy.presentation.invoice.templates.InvoiceTemplatesViewModel

class InvoiceTemplatesViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        InvoiceTemplatesViewModel() as T
}
