package com.example.trader.ui.home

/**
 * Sealed, so a when expression over these states must cover all six or add else. Loading,
 * Available and Claiming carry no data.
 */
sealed class DailyRewardState {
    object Loading : DailyRewardState()       // Fetching data
    object Available : DailyRewardState()     // Reward is ready to be claimed
    object Claiming : DailyRewardState()      // A claim process is in progress
    data class Cooldown(val remainingTimeMillis: Long) : DailyRewardState() // User has already claimed today
    data class Success(val rewardAmount: Double) : DailyRewardState()     // Claim was successful
    data class Error(val message: String) : DailyRewardState()              // An error occurred
}
