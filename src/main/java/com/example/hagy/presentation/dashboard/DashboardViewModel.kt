/*
 * Builds the dashboard's summary from the debt, invoice and payment flows, and deletes a debt or
 * invoice together with its payments. Whenever any of the four source flows emits, the combine
 * block recomputes totals on the IO dispatcher. For each item it fetches the amount paid from the
 * repositories. It then publishes a fresh DashboardState through the state StateFlow.
 */
package com.example.hagy.presentation.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.repository.DebtRepository
import com.example.hagy.domain.repository.InvoicePaymentRepository
import com.example.hagy.domain.repository.InvoiceRepository
import com.example.hagy.domain.repository.PaymentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardViewModel(
    private val debtRepository: DebtRepository,
    private val invoiceRepository: InvoiceRepository,
    private val paymentRepository: PaymentRepository,
    private val invoicePaymentRepository: InvoicePaymentRepository
) : ViewModel() {

    /**
     * The two payment-total values are ignored; they only trigger recomputation. The flow starts
     * as an empty DashboardState() and keeps collecting for 5 seconds after the last subscriber
     * leaves.
     */
    val state: StateFlow<DashboardState> = combine(
        debtRepository.getAllDebts(),
        invoiceRepository.getAllInvoices(),
        // Also recompute when any payments change so totals stay fresh
        paymentRepository.getTotalPaidAll(),
        invoicePaymentRepository.getTotalPaidAll()
    ) { debts, invoices, _, _ ->
        withContext(Dispatchers.IO) {
            // Invoices converted to a debt are left out of the invoice lists and of both totals.
            val nonConvertedInvoices = invoices.filter { !it.isConvertedToDebt }

            var totalOwed = 0.0
            var totalOwing = 0.0

            for (debt in debts) {
                val paid = paymentRepository.getTotalPaidForDebt(debt.id)
                val remaining = debt.amount - paid
                // Only balances above 0.01 count: amount 100.0 with 99.995 paid leaves 0.005 and
                // is skipped, and overpaid (negative) balances are skipped too.
                if (remaining > 0.01) {
                    // OWING debts add to totalOwed; every other debt type adds to totalOwing.
                    if (debt.type == DebtType.OWING) totalOwed += remaining
                    else totalOwing += remaining
                }
            }

            for (invoice in nonConvertedInvoices) {
                val paid = invoicePaymentRepository.getTotalPaidForInvoice(invoice.id)
                val remaining = invoice.totalAmount - paid
                if (remaining > 0.01) {
                    // SALES invoices add to totalOwed; any other invoice type adds to totalOwing.
                    if (invoice.type == InvoiceType.SALES) totalOwed += remaining
                    else totalOwing += remaining
                }
            }

            // The recent lists are the first five items in the order the repositories emit them.
            DashboardState(
                debts              = debts,
                invoices           = nonConvertedInvoices,
                recentDebts        = debts.take(5),
                recentInvoices     = nonConvertedInvoices.take(5),
                totalOwed          = totalOwed,
                totalOwing         = totalOwing
            )
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DashboardState())

    fun deleteDebt(debt: Debt) {
        // Payments are deleted before the debt, in sequence; if the first call throws, the debt is
        // not deleted.
        viewModelScope.launch {
            paymentRepository.deletePaymentsForDebt(debt.id)
            debtRepository.deleteDebt(debt)
        }
    }

    fun deleteInvoice(invoice: Invoice) {
        viewModelScope.launch {
            // The invoice's payments are deleted first in the same way, so the invoice stays if
            // that call throws.
            invoicePaymentRepository.deletePaymentsForInvoice(invoice.id)
            invoiceRepository.deleteInvoice(invoice)
        }
    }
}
