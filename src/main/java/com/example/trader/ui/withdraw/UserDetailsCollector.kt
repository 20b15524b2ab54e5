/*
 * Handles each user-load result by publishing it as the view model's user state. On success it
 * also pre-fills the withdraw address from the user's saved one.
 */
package com.example.trader.ui.withdraw

import com.example.trader.data.user.User
import com.example.trader.ui.home.UserDataState
import kotlinx.coroutines.flow.FlowCollector

internal class UserDetailsCollector(private val model: WithdrawViewModel) : FlowCollector<Result<User>> {
    override suspend fun emit(value: Result<User>) {
        value.onSuccess { user ->
            model._userState.value = UserDataState.Success(user)

            // Auto-fill saved USDT address
            if (user.savedUsdtAddress.isNotEmpty()) {
                // Copying the current state keeps an amount the user has already typed. An empty
                // saved address leaves the field untouched.
                model._withdrawState.value = model._withdrawState.value.copy(
                    customerAddress = user.savedUsdtAddress
                )
            }
        }.onFailure { error ->
            model._userState.value = UserDataState.Error(error.message ?: "An unknown error occurred")
        }
    }
}
