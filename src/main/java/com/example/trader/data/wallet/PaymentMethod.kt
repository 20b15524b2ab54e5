/*
 * Describes one payment channel: where to send funds, over which network, to whom, and amount
 * limits that default to 10.0 through 100000.0.
 */
package com.example.trader.data.wallet

data class PaymentMethod(
    val id: String,
    val name: String,
    val type: String,
    val logoRes: String, // Resource name of the logo
    val network: String,
    val depositAddress: String,
    val accountHolderName: String? = null,
    val isActive: Boolean = true,
    val minAmount: Double = 10.0,
    val maxAmount: Double = 100000.0,
    val description: String = "",
    val order: Int = 0,
    val createdAt: String = "",
    val updatedAt: String = ""
)
