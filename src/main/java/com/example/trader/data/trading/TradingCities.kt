/*
 * Fixed list of ten trading cities, each given an investment range.
 */
package com.example.trader.data.trading

object TradingCities {
    /**
     * Ranges ascend and chain without gaps: each maximum equals the next city's minimum, from 150
     * to 15000.
     */
    val cities = listOf(
        TradingCity("Paris", 150.00, 250.00),
        TradingCity("Madrid", 250.00, 400.00),
        TradingCity("Rome", 400.00, 650.00),
        TradingCity("Amsterdam", 650.00, 1000.00),
        TradingCity("London", 1000.00, 1400.00),
        TradingCity("Berlin", 1400.00, 2000.00),
        TradingCity("Switzerland", 2000.00, 3000.00),
        TradingCity("Monaco", 3000.00, 4500.00),
        TradingCity("Dubai", 4500.00, 7000.00),
        TradingCity("New York", 7000.00, 15000.00),
    )
}
