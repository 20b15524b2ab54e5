/*
 * Describes one VIP tier: its number, investment range, multiplier and an optional list of
 * benefits.
 */
package com.example.trader.data.user

data class VipLevel(
    val level: Int,
    val name: String,
    val minInvestment: Double,
    val maxInvestment: Double,
    val investmentMultiplier: Double,
    val benefits: List<String> = emptyList()
)
