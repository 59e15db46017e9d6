/*
 * Creates the invoice list view model from the invoice, friend, invoice payment and product
 * repositories on the application object, in that constructor order.
 */
package com.example.hagy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.hagy.presentation.invoice.list.InvoiceListViewModel

class InvoiceListViewModelFactory(private val app: HagyApplication) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        InvoiceListViewModel(
            app.invoiceRepository,
            app.friendRepository,
            app.invoicePaymentRepository,
            app.productRepository
        ) as T
}
