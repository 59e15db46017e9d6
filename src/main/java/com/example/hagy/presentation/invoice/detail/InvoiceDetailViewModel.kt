/*
 * Loads one invoice by the saved-state id, then keeps its payments, paid total and remaining
 * balance in Compose state, recomputed each time the payments flow emits. addPayment only inserts
 * a payment and emits PaymentAdded; the totals change only when that flow emits again. Company
 * name and phone come from the auth repository as state flows.
 */
package com.example.hagy.presentation.invoice.detail

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoicePayment
import com.example.hagy.domain.repository.AuthRepository
import com.example.hagy.domain.repository.FriendRepository
import com.example.hagy.domain.repository.InvoicePaymentRepository
import com.example.hagy.domain.repository.InvoiceRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class InvoiceDetailViewModel(
    private val repository: InvoiceRepository,
    private val friendRepository: FriendRepository,
    private val authRepository: AuthRepository,
    private val invoicePaymentRepository: InvoicePaymentRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    sealed class UiEvent {
        object PaymentAdded : UiEvent()
    }

    private val _invoice = mutableStateOf<Invoice?>(null)
    val invoice: State<Invoice?> = _invoice

    private val _payments = mutableStateOf<List<InvoicePayment>>(emptyList())
    val payments: State<List<InvoicePayment>> = _payments

    private val _totalPaid = mutableStateOf(0.0)
    val totalPaid: State<Double> = _totalPaid

    private val _remainingAmount = mutableStateOf(0.0)
    val remainingAmount: State<Double> = _remainingAmount

    /**
     * With no replay or buffer, emit suspends until subscribers receive the event, and events
     * emitted while nobody is subscribed are dropped.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow: SharedFlow<UiEvent> = _eventFlow.asSharedFlow()

    /**
     * The upstream stays active 5 seconds after the last subscriber leaves, and the value reads
     * null until the first one arrives.
     */
    val userCompanyName: StateFlow<String?> = authRepository.companyName.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    val userPhoneNumber: StateFlow<String?> = authRepository.phoneNumber.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    init {
        savedStateHandle.get<Long>("invoiceId")?.let { id ->
            if (id != -1L) {
                viewModelScope.launch {
                    // The invoice is fetched before collecting so each remaining-amount
                    // computation can see it; collect runs until the flow completes or the scope
                    // is cancelled.
                    _invoice.value = repository.getInvoiceById(id)
                    // Load payments for this invoice
                    invoicePaymentRepository.getPaymentsForInvoice(id).collect { paymentList ->
                        _payments.value = paymentList
                        _totalPaid.value = paymentList.sumOf { it.amount }
                        // Example: a total of 100.0 with payments of 30.0 and 20.0 gives paid 50.0
                        // and remaining 50.0; a missing invoice counts as a total of 0.0.
                        _remainingAmount.value = (_invoice.value?.totalAmount ?: 0.0) - _totalPaid.value
                    }
                }
            }
        }
    }

    suspend fun getCustomerPhoneNumber(customerName: String): String {
        val friend = friendRepository.getFriendByName(customerName)
        // Unknown customers yield an empty string instead of null.
        return friend?.phoneNumber ?: ""
    }

    fun addPayment(amount: Double, note: String?, paymentMethod: String = "نقدي") {
        viewModelScope.launch {
            // Does nothing before the invoice loads, or for zero or negative amounts.
            val currentInvoice = _invoice.value ?: return@launch
            if (amount <= 0) return@launch

            val payment = InvoicePayment(
                id = 0L,
                invoiceId = currentInvoice.id,
                amount = amount,
                date = System.currentTimeMillis(),
                note = note,
                paymentMethod = paymentMethod
            )
            invoicePaymentRepository.insertPayment(payment)
            _eventFlow.emit(UiEvent.PaymentAdded)
        }
    }

    suspend fun getTotalPaidForInvoice(invoiceId: Long): Double {
        return invoicePaymentRepository.getTotalPaidForInvoice(invoiceId)
    }
}
