/*
 * Turns the result of a username save into the view model's update state; only a success also
 * reloads the profile data.
 */
package com.example.trader.ui.profile

import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom FlowCollector to handle the result of saving the username.
 */
internal class SaveUsernameCollector(
    private val viewModel: ProfileViewModel
) : FlowCollector<Result<Unit>> {
    override suspend fun emit(value: Result<Unit>) {
        // A failure without a message falls back to a fixed text.
        value.fold(
            onSuccess = {
                viewModel._updateState.value = UpdateState.Success("Username updated successfully")
                viewModel.loadUserData()
            },
            onFailure = { error ->
                viewModel._updateState.value = UpdateState.Error(error.message ?: "Failed to update username")
            }
        )
    }
}
