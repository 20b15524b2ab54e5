package com.example.trader.ui.profile

/**
 * Error carries a message for display; the others carry no data.
 */
sealed class UpdateState {
    object Idle : UpdateState()
    object Loading : UpdateState()
    object Success : UpdateState()
    data class Error(val message: String) : UpdateState()
}
