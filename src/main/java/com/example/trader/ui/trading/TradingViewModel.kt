/*
 * Holds the trading screen's state: a user snapshot loaded at construction from the signed-in
 * account's details stream, and a list of tradable cities. Investing checks the snapshot and the
 * city's limits, applies the new balance and total investment locally first, then writes the
 * balance through the repository and, after that write succeeds, the investment total. Any failure
 * replaces the snapshot with an error state.
 */
package com.example.trader.ui.trading

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.trader.data.auth.AuthRepository
import com.example.trader.data.trading.TradingCities
import com.example.trader.data.trading.TradingCity
import com.example.trader.ui.home.UserDataState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class TradingViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {
    private val _userState = MutableStateFlow<UserDataState>(UserDataState.Loading)
    val userState: StateFlow<UserDataState> = _userState

    /**
     * Seeded from TradingCities.cities and never reassigned in this class.
     */
    private val _tradingCities = MutableStateFlow(TradingCities.cities)
    val tradingCities: StateFlow<List<TradingCity>> = _tradingCities

    init {
        fetchUserDetails()
    }

    private fun fetchUserDetails() {
        viewModelScope.launch {
            val firebaseUser = authRepository.getCurrentUser()
            if (firebaseUser != null) {
                // Each emitted result replaces the snapshot, so later changes to the user's
                // details keep flowing into the state while this collection runs.
                authRepository.getUserDetails(firebaseUser.uid).collect { result ->
                    result.fold(
                        onSuccess = { user ->
                            _userState.value = UserDataState.Success(user)
                        },
                        onFailure = { error ->
                            _userState.value = UserDataState.Error(error.message ?: "An unknown error occurred")
                        }
                    )
                }
            } else {
                _userState.value = UserDataState.Error("No authenticated user found.")
            }
        }
    }

    fun investInCity(city: TradingCity, amount: Double) {
        viewModelScope.launch {
            val currentUserState = _userState.value
            // Only a loaded snapshot can be invested from; while loading or in error the call does
            // nothing.
            if (currentUserState !is UserDataState.Success) return@launch

            val user = currentUserState.user
            val firebaseUser = authRepository.getCurrentUser() ?: return@launch

            // Example: with a balance of 500 and limits of 100 to 1000, an amount of 600 fails the
            // balance check and 50 fails the minimum; both bounds are inclusive.
            if (amount > user.balance) return@launch
            if (amount < city.minInvestment || amount > city.maxInvestment) return@launch

            try {
                val newBalance = user.balance - amount
                val newTotalInvestment = user.totalInvestment + amount
                // The snapshot takes the new figures at once, so a second investment made before
                // the document's update arrives starts from them.
                _userState.value = UserDataState.Success(user.copy(balance = newBalance, totalInvestment = newTotalInvestment))
                // Each emitted balance result drives the next step; a success starts the
                // investment write in a separate coroutine, so this collection does not wait for
                // it.
                authRepository.updateUserBalance(firebaseUser.uid, newBalance).collect { balanceResult ->
                    if (balanceResult.isSuccess) {
                        // Update the user's total investment amount
                        viewModelScope.launch {
                            // Runs only after the balance write reports success; a failure is shown
                            // as the error state.
                            authRepository.updateUserInvestment(firebaseUser.uid, newTotalInvestment).collect { investmentResult ->
                                investmentResult.onFailure { _userState.value = UserDataState.Error(it.message ?: "Investment failed") }
                            }
                        }
                    } else {
                        _userState.value = UserDataState.Error(balanceResult.exceptionOrNull()?.message ?: "Investment failed")
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the balance call or its collection end here as the error state.
                _userState.value = UserDataState.Error(e.message ?: "Investment failed")
            }
        }
    }
}
