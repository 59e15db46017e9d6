/*
 * Adapts the view model's customer-name update into a plain (String) -> Unit callback.
 */
package com.example.hagy.presentation.invoice

class CustomerNameChangeHandler(private val viewModel: InvoiceViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onCustomerNameChange(value)
    }
}
