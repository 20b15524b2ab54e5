package com.example.trader.ui.profile

import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector

/**
 * A custom FlowCollector to handle the result of the FCM token update.
 * It re-fetches the user data only on success.
 */
internal class FcmTokenUpdateCollector(
    private val viewModel: ProfileViewModel
) : FlowCollector<Result<Unit>> {
    override suspend fun emit(value: Result<Unit>) {
        // Only success reloads the profile; a failure turns the switch off, sets an error and
        // leaves the loaded data as it was.
        value.fold(
            onSuccess = { viewModel.loadUserData() },
            onFailure = { error ->
                viewModel._notificationsEnabled.value = false
                viewModel._updateState.value = UpdateState.Error("Failed to update FCM token: ${error.message}")
            }
        )
    }
}
