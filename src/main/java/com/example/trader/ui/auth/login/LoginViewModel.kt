/*
 * Holds the login screen's form fields as Compose state and exposes the login and password-reset
 * outcomes as state flows. Each action sets its loading flag, collects the repository flow, and
 * stores every emitted result while clearing the flag. Results stay until replaced, and only the
 * reset result can be cleared.
 */
package com.example.trader.ui.auth.login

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

class LoginViewModel(private val authRepository: AuthRepository) : ViewModel() {
    var email by mutableStateOf("")
    var password by mutableStateOf("")
    var resetEmail by mutableStateOf("")
    
    private val _loginState = MutableStateFlow<Result<AuthResult>?>(null)
    val loginState: StateFlow<Result<AuthResult>?> = _loginState
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    
    private val _passwordResetState = MutableStateFlow<Result<Unit>?>(null)
    val passwordResetState: StateFlow<Result<Unit>?> = _passwordResetState
    
    private val _isPasswordResetLoading = MutableStateFlow(false)
    val isPasswordResetLoading: StateFlow<Boolean> = _isPasswordResetLoading
    
    fun login() {
        viewModelScope.launch {
            _isLoading.value = true
            // Loading turns false on the first emission, so if the flow emits nothing, isLoading
            // stays true.
            authRepository.login(email, password).collect { result ->
                _loginState.value = result
                _isLoading.value = false
            }
        }
    }
    
    fun sendPasswordReset() {
        viewModelScope.launch {
            _isPasswordResetLoading.value = true
            authRepository.sendPasswordReset(resetEmail).collect { result ->
                _passwordResetState.value = result
                _isPasswordResetLoading.value = false
            }
        }
    }
    
    /**
     * Set to null so a reset outcome that was already handled is not handled again. loginState has
     * no matching reset.
     */
    fun clearPasswordResetState() {
        _passwordResetState.value = null
    }
}
