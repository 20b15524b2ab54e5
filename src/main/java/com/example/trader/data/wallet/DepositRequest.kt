/*
 * Describes a deposit request as an immutable value with a default for every field, so an instance
 * can be built with no arguments.
 */
package com.example.trader.data.wallet

import com.google.firebase.Timestamp
import java.util.Date

/**
 * A new instance starts as PENDING, with timestamp taken from Date() when it is constructed;
 * processedAt stays null and processedBy stays empty unless they are passed in or set through
 * copy.
 */
data class DepositRequest(
    val id: String = "",
    val userId: String = "",
    val username: String = "",
    val email: String = "",
    val amount: Double = 0.0,
    val paymentMethodId: String = "",
    val paymentMethodName: String = "",
    val accountNumber: String = "",
    val accountHolderName: String = "",
    val tid: String = "",
    val screenshotUrl: String = "",
    val status: TransactionStatus = TransactionStatus.PENDING,
    val timestamp: Timestamp = Timestamp(Date()),
    val processedAt: Timestamp? = null,
    val processedBy: String = "",
    val notes: String = ""
)
