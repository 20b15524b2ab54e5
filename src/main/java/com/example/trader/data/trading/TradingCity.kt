/*
 * Names a city with its investment range; a city counts as active unless set otherwise.
 */
package com.example.trader.data.trading

data class TradingCity(
    val name: String,
    val minInvestment: Double,
    val maxInvestment: Double,
    val isActive: Boolean = true
)
