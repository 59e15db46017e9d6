/*
 * Keeps a login form's fields as Compose state and, on login(), passes them to the repository and
 * publishes the result as a one-shot event. The UI reads name, company and phone, updates them
 * through the change handlers, then calls login().
 */
package com.example.hagy.presentation.auth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.repository.AuthRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class AuthViewModel(
    private val repository: AuthRepository
) : ViewModel() {
    private val _name: MutableState<String> = mutableStateOf("")
    val name: State<String> = _name

    private val _company: MutableState<String> = mutableStateOf("")
    val company: State<String> = _company

    private val _phone: MutableState<String> = mutableStateOf("")
    val phone: State<String> = _phone

    // استخدام Flow لإرسال أحداث لمرة واحدة (Event) بدلاً من تخزينها
    private val _loginSuccess = MutableSharedFlow<Boolean>()
    /**
     * No replay is configured, so a result emitted while nothing collects is dropped, and the
     * screen must already be collecting when login() runs.
     */
    val loginSuccess: SharedFlow<Boolean> = _loginSuccess.asSharedFlow()

    fun onNameChange(newValue: String) {
        _name.value = newValue
    }

    fun onCompanyChange(newValue: String) {
        _company.value = newValue
    }

    fun onPhoneChange(newValue: String) {
        _phone.value = newValue
    }

    /**
     * Each call launches its own coroutine in viewModelScope, which is cancelled when the
     * ViewModel is cleared.
     */
    fun login() {
        viewModelScope.launch {
            // A blank name skips the call and emits nothing, while company and phone may be empty.
            if (_name.value.isNotBlank()) {
                val success = repository.login(_name.value, _company.value, _phone.value)
                _loginSuccess.emit(success)
            }
        }
    }
}
