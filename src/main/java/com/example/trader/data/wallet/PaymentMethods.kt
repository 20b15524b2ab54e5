/*
 * Holds a fixed, in-code catalogue of four payment methods: three of type "bank" with a named
 * account holder, and one of type "crypto" without one.
 */
package com.example.trader.data.wallet

object PaymentMethods {
    /**
     * Every entry keeps isActive, minAmount, maxAmount, order and the text fields at their
     * defaults. So all four are active, share the 10.0 to 100000.0 range, and have order 0, which
     * leaves declaration order as the only ordering.
     */
    val methods = listOf(
        PaymentMethod(
            id = "easypaisa",
            name = "Easypaisa",
            type = "bank",
            logoRes = "easypaisa",
            network = "Easypaisa Account",
            depositAddress = "+00 000 0000001",
            accountHolderName = "Sample Holder One"
        ),
        PaymentMethod(
            id = "binance",
            name = "Binance",
            type = "crypto",
            logoRes = "binance_logo",
            network = "BEP20 (Binance Smart Chain)",
            depositAddress = "0x0000000000000000000000000000000000000001"
        ),
        PaymentMethod(
            id = "sadapay",
            name = "Sadapay",
            type = "bank",
            logoRes = "sadapay",
            network = "Sadapay Account",
            depositAddress = "+00 000 0000002",
            accountHolderName = "Sample Holder Two"
        ),
        PaymentMethod(
            id = "nayapay",
            name = "Nayapay",
            type = "bank",
            logoRes = "nayapay",
            network = "Nayapay Account",
            depositAddress = "NP00000003",
            accountHolderName = "Sample Holder Three"
        )
    )
}
