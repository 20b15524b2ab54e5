/*
 * Holds the registration form's fields as Compose state and runs sign-up. register checks the two
 * password fields locally, then collects the repository's result flow and publishes each result
 * and the loading flag for the UI to observe.
 */
package com.example.trader.ui.auth.register

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.trader.data.auth.AuthRepository
import com.google.firebase.auth.AuthResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RegisterViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

    var username by mutableStateOf("")
    var email by mutableStateOf("")
    var password by mutableStateOf("")
    var confirmPassword by mutableStateOf("")
    var referralId by mutableStateOf("")

    /**
     * Null until the first register call; afterwards holds the latest success or failure,
     * including the local password-mismatch failure.
     */
    private val _registerState = MutableStateFlow<Result<AuthResult>?>(null)
    val registerState: StateFlow<Result<AuthResult>?> = _registerState

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    fun register() {
        // A mismatch is reported without launching a coroutine or touching isLoading, so "abc"
        // against "abd" yields a failure while loading stays false.
        if (password != confirmPassword) {
            _registerState.value = Result.failure(IllegalArgumentException("Passwords do not match"))
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            authRepository.register(
                username,
                email,
                password,
                referralId
            ).collect {
                // Each emission replaces the state and clears the loading flag, so loading ends at
                // the first emitted result.
                _registerState.value = it
                _isLoading.value = false
            }
        }
    }

}
