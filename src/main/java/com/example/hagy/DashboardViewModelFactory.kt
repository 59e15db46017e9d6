/*
 * Builds the dashboard view model from four repositories read off the application object.
 */
package com.example.hagy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.hagy.presentation.dashboard.DashboardViewModel

class DashboardViewModelFactory(private val app: HagyApplication) : ViewModelProvider.Factory {
    /**
     * modelClass is not consulted; whatever type is requested, a DashboardViewModel is returned
     * cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        DashboardViewModel(
            app.debtRepository,
            app.invoiceRepository,
            app.paymentRepository,
            app.invoicePaymentRepository
        ) as T
}
