package com.example.trader.ui.profile

/**
 * Success and Error carry a message for display; the others carry no data.
 */
sealed class UpdateState {
    object Idle : UpdateState()
    object Loading : UpdateState()
    data class Success(val message: String) : UpdateState()
    data class Error(val message: String) : UpdateState()
}
