package com.example.trader.data.user

import com.google.firebase.Timestamp
import java.time.LocalDate

/**
 * Every property has a default, giving the no-argument constructor Firestore's toObject needs.
 */
data class User(
    val uid: String = "",
    val username: String = "",
    val email: String = "",
    val usedReferralCode: String = "",
    val balance: Double = 0.0,
    val ownReferralCode: String = "",
    val referredUsers: List<String> = emptyList(),
    val fcmToken: String = "",
    val totalInvestment: Double = 0.0,
    val vipLevel: Int = 1,
    val lockedAmount: Double = 0.0,
    val lastDailyRewardDate: String = "",
    val lastRewardClaimTime: Timestamp? = null,
    val savedUsdtAddress: String = "",
    val withdrawalDetailsLastUpdated: Timestamp? = null,
    val depositSenderName: String = "",
    val depositSenderAccountNumber: String = "",
    val depositDetailsLastUpdated: Timestamp? = null
) {
    // Current VIP level based on total investment
    val currentVipLevel: VipLevel
        get() = VipLevels.getVipLevelByInvestment(totalInvestment)

    // Calculate withdrawable amount
    val withdrawableAmount: Double
        get() = VipLevels.calculateWithdrawableAmount(balance, totalInvestment)

    // Check if user can upgrade to higher VIP level
    fun canUpgradeVip(): VipLevel? {
        return VipLevels.canUpgradeVip(balance, currentVipLevel)
    }

    // Check if user can claim daily reward (based on date)
    fun canClaimDailyReward(): Boolean {
        // LocalDate.now() uses the device's default time zone, so the day turns over at local
        // midnight.
        val today = LocalDate.now().toString()
        // Compares strings, so lastDailyRewardDate must hold the ISO yyyy-MM-dd form. The empty
        // default never matches, so a new user can claim.
        return lastDailyRewardDate != today
    }

    // Calculate daily reward amount (1/80 of balance)
    fun calculateDailyReward(): Double {
        // Example: a balance of 800.0 gives a reward of 10.0.
        return balance / 80.0
    }
}
