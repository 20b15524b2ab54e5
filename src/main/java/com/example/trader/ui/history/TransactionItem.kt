package com.example.trader.ui.history

import com.example.trader.data.wallet.TransactionStatus
import java.util.Date

// This is a UI-specific data class that combines deposit and withdraw data.
data class TransactionItem(
    val id: String,
    val type: TransactionType,
    val amount: Double,
    val paymentMethodName: String, // For displaying which payment method was used
    val status: TransactionStatus,
    val timestamp: Date,
    val accountNumber: String = "",
    val accountHolderName: String = "",
    val tid: String = "",
    val notes: String = "",
    val screenshotUrl: String? = null
)
