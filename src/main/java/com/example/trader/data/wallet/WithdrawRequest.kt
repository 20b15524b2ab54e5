/*
 * Holds one withdrawal request. Every field has a default, so the class gets a no-argument
 * constructor, and a new request starts PENDING, stamped at creation, with processedAt null.
 */
package com.example.trader.data.wallet

import com.google.firebase.Timestamp
import java.util.Date

data class WithdrawRequest(
    val id: String = "",
    val userId: String = "",
    val username: String = "",
    val email: String = "",
    val amount: Double = 0.0,
    val paymentMethodId: String = "",
    val paymentMethodName: String = "",
    val accountNumber: String = "",
    val accountHolderName: String = "",
    val status: TransactionStatus = TransactionStatus.PENDING,
    val timestamp: Timestamp = Timestamp(Date()),
    val processedAt: Timestamp? = null,
    val processedBy: String = "",
    val notes: String = ""
)
