package com.example.trader.data.user

object VipLevels {
    /**
     * Entries must stay in ascending minInvestment order, because getVipLevelByInvestment takes
     * the last match. Each level's minInvestment equals the previous level's maxInvestment.
     */
    val levels = listOf(
        VipLevel(
            level = 1,
            name = "Paris",
            minInvestment = 150.0,
            maxInvestment = 250.0,
            investmentMultiplier = 1.0,
            benefits = listOf(
                "Basic VIP access",
                "Entry level trading"
            )
        ),
        VipLevel(
            level = 2,
            name = "Madrid",
            minInvestment = 250.0,
            maxInvestment = 400.0,
            investmentMultiplier = 1.5,
            benefits = listOf(
                "Enhanced VIP access",
                "Improved trading options"
            )
        ),
        VipLevel(
            level = 3,
            name = "Rome",
            minInvestment = 400.0,
            maxInvestment = 650.0,
            investmentMultiplier = 2.0,
            benefits = listOf(
                "Premium VIP access",
                "Advanced trading features"
            )
        ),
        VipLevel(
            level = 4,
            name = "Amsterdam",
            minInvestment = 650.0,
            maxInvestment = 1000.0,
            investmentMultiplier = 2.5,
            benefits = listOf(
                "Elite VIP access",
                "Professional trading tools"
            )
        ),
        VipLevel(
            level = 5,
            name = "London",
            minInvestment = 1000.0,
            maxInvestment = 1400.0,
            investmentMultiplier = 3.0,
            benefits = listOf(
                "Royal VIP access",
                "Premium market access"
            )
        ),
        VipLevel(
            level = 6,
            name = "Berlin",
            minInvestment = 1400.0,
            maxInvestment = 2000.0,
            investmentMultiplier = 3.5,
            benefits = listOf(
                "Diamond VIP access",
                "Exclusive trading opportunities"
            )
        ),
        VipLevel(
            level = 7,
            name = "Switzerland",
            minInvestment = 2000.0,
            maxInvestment = 3000.0,
            investmentMultiplier = 4.0,
            benefits = listOf(
                "Platinum VIP access",
                "High-tier investment options"
            )
        ),
        VipLevel(
            level = 8,
            name = "Monaco",
            minInvestment = 3000.0,
            maxInvestment = 4500.0,
            investmentMultiplier = 4.5,
            benefits = listOf(
                "Elite Platinum access",
                "Luxury trading features"
            )
        ),
        VipLevel(
            level = 9,
            name = "Dubai",
            minInvestment = 4500.0,
            maxInvestment = 7000.0,
            investmentMultiplier = 5.0,
            benefits = listOf(
                "Gold VIP access",
                "Premium investment portfolio"
            )
        ),
        VipLevel(
            level = 10,
            name = "New York",
            minInvestment = 7000.0,
            maxInvestment = 15000.0,
            investmentMultiplier = 6.0,
            benefits = listOf(
                "Ultimate VIP access",
                "Maximum benefits",
                "Unlimited withdrawals"
            )
        )
    )

    /**
     * Get VIP level based on total investments
     */
    fun getVipLevelByInvestment(totalInvestment: Double): VipLevel {
        // maxInvestment is never checked, so 20000 still maps to level 10. For example, 500 maps
        // to level 3 (min 400). Anything below 150, including negatives, falls back to level 1.
        return levels.findLast { level ->
            totalInvestment >= level.minInvestment
        } ?: levels.first()
    }

    /**
     * Get VIP level details by level number
     */
    fun getVipLevelByLevel(level: Int): VipLevel? {
        // Returns null for any number not in the list, i.e. outside 1 to 10.
        return levels.find { it.level == level }
    }

    /**
     * Calculate withdrawable amount based on investments
     * @param currentBalance Current wallet balance
     * @param totalInvestment Total investment amount
     * @return Withdrawable amount (current balance - minimum required investment)
     */
    fun calculateWithdrawableAmount(currentBalance: Double, totalInvestment: Double): Double {
        // For example, a balance of 600 with investment 500 gives level 3 (min 400), so 200 is
        // withdrawable. The result is never negative.
        val vipLevel = getVipLevelByInvestment(totalInvestment)
        // User can only withdraw the surplus above their minimum investment requirement
        return maxOf(0.0, currentBalance - vipLevel.minInvestment)
    }

    /**
     * Check if user can upgrade to next VIP level
     * @param currentBalance Current wallet balance
     * @param currentVipLevel Current VIP level
     * @return Next VIP level details if available, null otherwise
     */
    fun canUpgradeVip(currentBalance: Double, currentVipLevel: VipLevel): VipLevel? {
        // Returns the level numbered one higher when the balance covers its minInvestment, or null
        // when it does not or the current level is 10.
        return levels.find { nextLevel ->
            nextLevel.level == currentVipLevel.level + 1 && currentBalance >= nextLevel.minInvestment
        }
    }
}
