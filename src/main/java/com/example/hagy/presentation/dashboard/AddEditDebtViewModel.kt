/*
 * Holds the form for creating or editing a debt as read-only Compose State and saves the result to
 * the debt and friend repositories. On creation, a "debtId" other than -1 starts an asynchronous
 * load that fills every field. A "personName" argument is set at once, so a later load can
 * overwrite it. The change handlers each set one field. saveDebt validates the fields, builds a
 * Debt, stores it, syncs the friend list and then emits an event on a shared flow with no replay,
 * so events emitted while nothing collects are lost.
 */
package com.example.hagy.presentation.dashboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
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
import kotlinx.coroutines.launch

class AddEditDebtViewModel(
    private val repository: DebtRepository,
    private val friendRepository: FriendRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Stays null for a new debt, or until the load finishes, so saveDebt passes 0 as the id; after
     * a load it holds the stored id so the save targets that debt.
     */
    private var currentDebtId: Long? = null
    /** True when a "debtId" other than -1 was passed, so the screen is editing a stored debt. */
    val isEditing = savedStateHandle.get<Long>("debtId")?.let { it != -1L } == true
    /**
     * Kept so that saving an edit keeps the debt's first date and its status instead of the save
     * time and PENDING.
     */
    private var originalDate: Long? = null
    private var originalStatus = DebtStatus.PENDING

    private val _title = mutableStateOf("")
    val title: State<String> = _title

    private val _amount = mutableStateOf("")
    val amount: State<String> = _amount

    private val _personName = mutableStateOf("")
    val personName: State<String> = _personName

    private val _debtType = mutableStateOf(DebtType.OWING)
    val debtType: State<DebtType> = _debtType

    private val _proofImagePath = mutableStateOf<String?>(null)
    val proofImagePath: State<String?> = _proofImagePath

    private val _phoneNumber = mutableStateOf("")
    val phoneNumber: State<String> = _phoneNumber

    private val _showFriendSuggestions = mutableStateOf(false)
    val showFriendSuggestions: State<Boolean> = _showFriendSuggestions

    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow = _eventFlow.asSharedFlow()

    /**
     * A flow returned by the repository; it is not collected here, so the screen has to collect it
     * to list suggestions.
     */
    val friends = friendRepository.getAllFriends()

    init {
        savedStateHandle.get<Long>("debtId")?.let { id ->
            if (id != -1L) {
                viewModelScope.launch {
                    // If no debt has this id, the fields stay as they were and currentDebtId stays
                    // null.
                    repository.getDebtById(id)?.let { debt ->
                        currentDebtId = debt.id
                        originalDate = debt.date
                        originalStatus = debt.status
                        _title.value = debt.title
                        // Shown as Double text, so 100.0 becomes "100.0" and 12.5 becomes "12.5".
                        _amount.value = debt.amount.toString()
                        _personName.value = debt.personName
                        _phoneNumber.value = debt.phoneNumber ?: ""
                        _debtType.value = debt.type
                        _proofImagePath.value = debt.proofImagePath
                    }
                }
            }
        }
        // Pre-fill the person name passed via navigation
        savedStateHandle.get<String>("personName")?.let {
            _personName.value = it
        }
    }

    fun onTitleChange(value: String) {
        _title.value = value
    }

    fun onAmountChange(value: String) {
        _amount.value = value
    }

    fun onPersonNameChange(value: String) {
        _personName.value = value
        // Suggestions show only for non-blank text, so "" or "  " hides them.
        _showFriendSuggestions.value = value.isNotBlank()
    }

    fun onDebtTypeChange(value: DebtType) {
        _debtType.value = value
    }

    /**
     * Fills both the name and the phone from the chosen friend and hides the list until the name
     * is edited again.
     */
    fun selectFriend(friend: FriendEntity) {
        _personName.value = friend.name
        _phoneNumber.value = friend.phoneNumber
        _showFriendSuggestions.value = false
    }

    fun onImageCaptured(path: String) {
        _proofImagePath.value = path
    }

    fun saveDebt() {
        viewModelScope.launch {
            // Only the title, amount and name are required, and the amount must parse as a
            // number. The phone number and image are optional.
            if (_title.value.isBlank() || _amount.value.toDoubleOrNull() == null || _personName.value.isBlank()) {
                _eventFlow.emit(UiEvent.ShowSnackbar("Please fill all fields"))
                return@launch
            }

            val debt = Debt(
                id = currentDebtId ?: 0,
                title = _title.value,
                amount = _amount.value.toDoubleOrNull() ?: 0.0,
                personName = _personName.value,
                type = _debtType.value,
                status = originalStatus,
                date = originalDate ?: System.currentTimeMillis(),
                proofImagePath = _proofImagePath.value,
                phoneNumber = _phoneNumber.value.ifBlank { null }
            )

            // Used for both new and edited debts; the id in the Debt decides which one it is.
            repository.insertDebt(debt)
            
            // Auto-add to friends if not already there or update phone number
            val existingFriend = friendRepository.getFriendByName(_personName.value)
            // The lookup uses the exact name text. A new friend gets the phone as typed, even if
            // it is empty. A blank phone never replaces a stored one, and addFriend with the
            // copied entity keeps the friend's identity.
            if (existingFriend == null) {
                friendRepository.addFriend(FriendEntity(name = _personName.value, phoneNumber = _phoneNumber.value))
            } else if (_phoneNumber.value.isNotBlank() && existingFriend.phoneNumber != _phoneNumber.value) {
                // Update existing friend's phone number if a new one is provided
                friendRepository.addFriend(existingFriend.copy(phoneNumber = _phoneNumber.value))
            }

            // Emitted only after the debt and friend writes above have finished in this coroutine.
            _eventFlow.emit(UiEvent.SaveDebt)
        }
    }

    /**
     * One-off messages for the screen: a snackbar text when validation fails, or SaveDebt after a
     * successful save.
     */
    sealed class UiEvent {
        data class ShowSnackbar(val message: String) : UiEvent()
        object SaveDebt : UiEvent()
    }
}
