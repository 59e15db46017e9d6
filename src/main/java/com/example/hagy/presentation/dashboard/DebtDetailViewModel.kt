/*
 * Shows one debt with its payments and keeps a Compose state holding the debt, its payments, the
 * total paid, the remaining amount and the user's company name and phone. The debt id is read from
 * the saved state handle at construction, and init starts collectors in viewModelScope that
 * replace parts of that state on each emission. Actions write through the repositories and report
 * one-off outcomes on eventFlow.
 */
package com.example.hagy.presentation.dashboard

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.model.DebtStatus
import com.example.hagy.domain.model.Payment
import com.example.hagy.domain.repository.AuthRepository
import com.example.hagy.domain.repository.DebtRepository
import com.example.hagy.domain.repository.FriendRepository
import com.example.hagy.domain.repository.PaymentRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class DebtDetailViewModel(
    private val debtRepository: DebtRepository,
    private val paymentRepository: PaymentRepository,
    val friendRepository: FriendRepository,
    private val authRepository: AuthRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Every writer reads the current value and copies it, so each one changes only its own fields.
     */
    private val _state = mutableStateOf(DebtDetailState())
    val state: State<DebtDetailState> = _state

    /**
     * There is no replay, so an event emitted while nothing collects is lost.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow: SharedFlow<UiEvent> = _eventFlow.asSharedFlow()

    /**
     * If the key is absent, this throws IllegalStateException and the ViewModel is never built.
     */
    private val debtId: Long = checkNotNull(savedStateHandle["debtId"])

    init {
        loadDebtDetails()
        loadSettings()
    }

    private fun loadSettings() {
        viewModelScope.launch {
            // A null name is stored as an empty string.
            authRepository.companyName.collect { name ->
                _state.value = _state.value.copy(userCompanyName = name ?: "")
            }
        }
        // A separate launch is needed because a collect in the same coroutine would not start
        // until the first flow completed.
        viewModelScope.launch {
            authRepository.phoneNumber.collect { phone ->
                _state.value = _state.value.copy(userPhoneNumber = phone ?: "")
            }
        }
    }

    private fun loadDebtDetails() {
        viewModelScope.launch {
            // Payments and debt changes (an edit, a status update) are observed; each emission
            // re-reads the debt once.
            paymentRepository.getPaymentsForDebt(debtId).combine(debtRepository.getAllDebts()) { payments, _ -> payments }.collect { payments ->
                val debt = debtRepository.getDebtById(debtId)
                val totalPaid = payments.sumOf { it.amount }
                // A debt of 100.0 with payments of 30.0 and 70.0 gives totalPaid 100.0 and
                // remaining 0.0, which triggers the PAID update below. A missing debt counts as
                // 0.0, so remaining goes negative.
                val remaining = (debt?.amount ?: 0.0) - totalPaid
                
                _state.value = _state.value.copy(
                    debt = debt,
                    payments = payments,
                    totalPaid = totalPaid,
                    remainingAmount = remaining
                )

                // Auto update status if paid
                if (remaining <= 0 && debt != null && debt.status != DebtStatus.PAID) {
                     // The update makes the debts emit again, which reloads the debt as PAID.
                     debtRepository.updateDebt(debt.copy(status = DebtStatus.PAID))
                }
            }
        }
    }

    fun addPayment(amount: Double, note: String?, paymentMethod: String = "نقدي") {
        viewModelScope.launch {
            // Zero or negative amounts are dropped without any event.
            if (amount <= 0) return@launch
            val payment = Payment(
                debtId = debtId,
                amount = amount,
                note = note,
                paymentMethod = paymentMethod
            )
            paymentRepository.insertPayment(payment)
            _eventFlow.emit(UiEvent.PaymentAdded)
        }
    }

    fun deleteDebt() {
        viewModelScope.launch {
            // If no debt is loaded yet, nothing is deleted and no event is sent.
            _state.value.debt?.let { debtToDelete ->
                debtRepository.deleteDebt(debtToDelete)
                _eventFlow.emit(UiEvent.DebtDeleted)
            }
        }
    }

    fun updateStatus(status: DebtStatus) {
        viewModelScope.launch {
            _state.value.debt?.let { debt ->
                debtRepository.updateDebt(debt.copy(status = status))
                // The debt is re-read so the state shows the stored record rather than the local
                // copy.
                val updatedDebt = debtRepository.getDebtById(debtId)
                _state.value = _state.value.copy(debt = updatedDebt)
            }
        }
    }

    /**
     * These are one-shot signals for the screen, separate from the persistent state.
     */
    sealed class UiEvent {
        object DebtDeleted : UiEvent()
        object PaymentAdded : UiEvent()
    }
}
