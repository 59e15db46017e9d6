/*
 * Holds the quick-add form state and turns a save request into a stored Debt plus a one-shot UI
 * event. The screen writes each field through its change handler and reads it back through the
 * matching read-only State. saveDebt validates those values, finds a friend's phone number,
 * inserts the debt and emits DebtSaved or ShowSnackbar on eventFlow.
 */
package com.example.hagy.presentation.quickadd

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.DebtStatus
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.repository.DebtRepository
import com.example.hagy.domain.repository.FriendRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class QuickAddViewModel(
    private val repository: DebtRepository,
    private val friendRepository: FriendRepository
) : ViewModel() {

    private val _personName = mutableStateOf("")
    val personName: State<String> =_personName

    private val _amount = mutableStateOf("")
    val amount: State<String> = _amount

    private val _description = mutableStateOf("")
    val description: State<String> = _description

    /**
     * Defaults to OWING until onDebtTypeChange runs, and the current value is copied into the
     * saved debt.
     */
    private val _debtType = mutableStateOf(DebtType.OWING)
    val debtType: State<DebtType> = _debtType

    fun onPersonNameChange(value: String) {
        _personName.value = value
    }

    fun onAmountChange(value: String) {
        _amount.value = value
    }

    fun onDescriptionChange(value: String) {
        _description.value = value
    }

    fun onDebtTypeChange(type: DebtType) {
        _debtType.value = type
    }

    sealed class UiEvent {
        data class DebtSaved(val debt: Debt, val phoneNumber: String) : UiEvent()
        data class ShowSnackbar(val message: String) : UiEvent()
    }

    /**
     * With no replay or buffer configured, an event emitted while nothing collects is dropped.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow: SharedFlow<UiEvent> = _eventFlow.asSharedFlow()

    val friends: Flow<List<FriendEntity>> = friendRepository.getAllFriends()

    fun saveDebt() {
        // The amount must parse as a Double, so "12.5" passes but "" or "12,5" fails, and a blank
        // name fails too.
        if (_personName.value.isBlank() || _amount.value.toDoubleOrNull() == null) {
            viewModelScope.launch {
                _eventFlow.emit(UiEvent.ShowSnackbar("Please fill required fields"))
            }
            return
        }

        viewModelScope.launch {
            try {
                // Look up the phone number of the friend whose name matches the entered person name.
                val allFriends = friendRepository.getAllFriends().first()
                // The name match is exact and case-sensitive, and find takes the first friend with
                // that name. With no match, an empty string is sent.
                val phoneNumber = allFriends.find { it.name == _personName.value }?.phoneNumber ?: ""
                
                val createdDebt = Debt(
                    title = _description.value.ifBlank { "Quick Debt" },
                    amount = _amount.value.toDouble(),
                    type = _debtType.value,
                    status = DebtStatus.PENDING,
                    personName = _personName.value,
                    date = System.currentTimeMillis()
                )
                
                // The insert comes before the event, so DebtSaved is emitted only after insertDebt
                // returns without throwing.
                repository.insertDebt(createdDebt)

                _eventFlow.emit(UiEvent.DebtSaved(createdDebt, phoneNumber))

            } catch (e: Exception) {
                    // An exception from the friend lookup or the insert lands here, so no
                    // DebtSaved is emitted.
                    _eventFlow.emit(UiEvent.ShowSnackbar(e.message ?: "Error"))
            }
        }
    }
}
