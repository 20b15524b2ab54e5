/*
 * Applies a loaded user result to the view model: success fills the profile, username and
 * notification switch states, while failure sets only a profile error.
 */
package com.example.trader.ui.profile

import com.example.trader.data.user.User
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom FlowCollector for when the user's data is loaded.
 */
internal class UserDataCollector(
    private val viewModel: ProfileViewModel
) : FlowCollector<Result<User>> {
    override suspend fun emit(value: Result<User>) {
        // Notifications show as on exactly when the stored FCM token is non-empty.
        value.fold(
            onSuccess = { user ->
                viewModel._uiState.value = ProfileUiState.Success(user)
                viewModel._username.value = user.username
                viewModel._notificationsEnabled.value = user.fcmToken.isNotEmpty()
            },
            onFailure = { error ->
                viewModel._uiState.value = ProfileUiState.Error(error.message ?: "Unknown error")
            }
        )
    }
}
