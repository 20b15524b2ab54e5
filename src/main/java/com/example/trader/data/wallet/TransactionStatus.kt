/*
 * Lists the four states a wallet request can be in.
 */
package com.example.trader.data.wallet

enum class TransactionStatus {
    PENDING, APPROVED, REJECTED, PROCESSING
}
