/*
 * Keeps the signed-in user's data and the daily reward status as StateFlows for the home screen.
 * Creating the view model starts payment-method seeding and a user subscription as separate
 * coroutines. The first successful user load sets the reward state from the last claim time. A
 * claim writes the new balance and claim time through the repository, shows Success for three
 * seconds, then hands the rest of the cooldown to startDailyRewardCountdownBlock.
 */
package com.example.trader.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.trader.data.auth.AuthRepository
import com.example.trader.data.user.User
import com.google.firebase.Timestamp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class HomeViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _userState = MutableStateFlow<UserDataState>(UserDataState.Loading)
    val userState: StateFlow<UserDataState> = _userState

    /**
     * This is internal rather than private, so other code in the module, such as the countdown
     * block that receives this view model, can write it.
     */
    internal val _dailyRewardState = MutableStateFlow<DailyRewardState>(DailyRewardState.Loading)
    val dailyRewardState: StateFlow<DailyRewardState> = _dailyRewardState

    init {
        // Seeds admin/paymentMethods/methods, which the deposit and withdraw screens read.
        viewModelScope.launch { uploadPaymentMethodsToFirebase() }
        // Runs independently of the seeding launch; neither waits for the other to finish.
        fetchUserDetails()
    }

    private fun fetchUserDetails() {
        viewModelScope.launch {
            // With no signed-in user the state becomes Error and nothing is collected.
            val firebaseUser = authRepository.getCurrentUser()
            if (firebaseUser == null) {
                _userState.value = UserDataState.Error("No authenticated user found.")
                return@launch
            }
            // collect handles every emission until the flow ends, so each user update refreshes
            // userState.
            authRepository.getUserDetails(firebaseUser.uid).collect { result ->
                result.fold(
                    onSuccess = { user ->
                        _userState.value = UserDataState.Success(user)
                        // Only the first load sets the reward state; a claim then runs it.
                        if (_dailyRewardState.value == DailyRewardState.Loading) startRewardState(user)
                    },
                    onFailure = { error ->
                        _userState.value = UserDataState.Error(error.message ?: "An unknown error occurred")
                    }
                )
            }
        }
    }

    /** Available, or Cooldown until a day has passed since the last claim. */
    private fun startRewardState(user: User) {
        val lastClaim = user.lastRewardClaimTime?.toDate()?.time
        // A user who has never claimed gets 0. Otherwise the result is the time left until a day
        // after the last claim. For example, a claim 20 hours ago leaves 14,400,000 ms, and a
        // claim more than a day ago gives a negative value.
        val remaining = if (lastClaim == null) 0L else lastClaim + REWARD_COOLDOWN_MILLIS - System.currentTimeMillis()
        viewModelScope.launch { startDailyRewardCountdownBlock(remaining, this@HomeViewModel) }
    }

    /** Adds User.calculateDailyReward() to the balance: Claiming, then Success, then the cooldown. */
    fun claimDailyReward() {
        val user = (_userState.value as? UserDataState.Success)?.user ?: return
        // Claiming is set before the coroutine starts, so a second tap returns here and cannot
        // send a second claim.
        if (_dailyRewardState.value != DailyRewardState.Available) return
        val reward = user.calculateDailyReward()
        _dailyRewardState.value = DailyRewardState.Claiming
        viewModelScope.launch {
            // The new balance is computed here from the loaded user. For example, a balance of
            // 100.0 with a reward of 1.5 writes 101.5. first() takes only the repository's first
            // result.
            val result = authRepository.claimDailyReward(user.uid, user.balance + reward, Timestamp.now()).first()
            result.fold(
                onSuccess = { _dailyRewardState.value = DailyRewardState.Success(reward) },
                onFailure = { _dailyRewardState.value = DailyRewardState.Error(it.message ?: "Failed to claim reward") }
            )
            if (result.isSuccess) {
                delay(SUCCESS_SHOWN_MILLIS)
                // The countdown is shortened by the Success display time, so it ends a full day
                // after the claim: 86,400,000 − 3,000 = 86,397,000 ms. A failed claim stays in
                // Error and starts no countdown here.
                startDailyRewardCountdownBlock(REWARD_COOLDOWN_MILLIS - SUCCESS_SHOWN_MILLIS, this@HomeViewModel)
            }
        }
    }

    companion object {
        const val REWARD_COOLDOWN_MILLIS = 24 * 60 * 60 * 1000L
        const val SUCCESS_SHOWN_MILLIS = 3000L
    }
}
