/*
 * Turns invoice view-model events into screen reactions: a saved invoice triggers the back
 * callback, while validation and stock errors show as snackbars, the stock one for a long
 * duration. Because showSnackbar suspends until the snackbar is dismissed, later events wait
 * behind it.
 */
package com.example.hagy.presentation.invoice

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

class UiEventCollector(
    private val onBack: () -> Unit,
    private val snackbarHostState: SnackbarHostState
) : FlowCollector<InvoiceViewModel.UiEvent> {
    override suspend fun emit(value: InvoiceViewModel.UiEvent) {
        when (value) {
            is InvoiceViewModel.UiEvent.InvoiceSaved -> onBack()
            is InvoiceViewModel.UiEvent.ValidationError ->
                snackbarHostState.showSnackbar(value.message)
            is InvoiceViewModel.UiEvent.InsufficientStock ->
                snackbarHostState.showSnackbar(
                    "⚠️ ${value.productName}: الكمية المتوفرة ${value.available} فقط والمطلوب ${value.requested}",
                    duration = SnackbarDuration.Long
                )
        }
    }
}
