/*
 * Holds the deposit form's inputs and progress flags as read-only values. Every field has a
 * default, so DepositState() is the empty starting form, and changes produce new instances.
 */
package com.example.trader.ui.deposit

import android.net.Uri
import com.example.trader.data.wallet.PaymentMethod

data class DepositState(
    val amount: String = "",
    val selectedPaymentMethod: PaymentMethod? = null,
    val senderName: String = "",
    val senderNumber: String = "",
    val screenshotUri: Uri? = null,
    val screenshotUrl: String? = null,
    val saveDetails: Boolean = false,
    val isUploadingImage: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val isSuccess: Boolean = false
)
