/*
 * Sealed set of profile screen states: loading, a loaded user, or an error message.
 */
package com.example.trader.ui.profile

import com.example.trader.data.user.User

sealed class ProfileUiState {
    object Loading : ProfileUiState()
    data class Success(val user: User) : ProfileUiState()
    data class Error(val message: String) : ProfileUiState()
}
