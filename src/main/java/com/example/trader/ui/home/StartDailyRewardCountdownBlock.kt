package com.example.trader.ui.home

import kotlinx.coroutines.delay

/**
 * Zero or negative input skips the loop and sets Available at once; 1500 shows 1500, then 500.
 */
internal suspend fun startDailyRewardCountdownBlock(initialMillis: Long, model: HomeViewModel) {
    var timeLeft = initialMillis
    while (timeLeft > 0) {
        // keep updating DailyRewardState so UI can show countdown
        model._dailyRewardState.value = DailyRewardState.Cooldown(timeLeft)
        delay(1000)
        timeLeft -= 1000
    }
    // cooldown finished - switch back to Available
    model._dailyRewardState.value = DailyRewardState.Available
}
