/*
 * Holds the withdraw screen's inputs and status flags. The amount stays raw text until
 * confirmWithdrawal parses it.
 */
package com.example.trader.ui.withdraw

data class WithdrawState(
    val amount: String = "",
    val receivableAmount: Double? = null,
    val customerAddress: String = "",
    val saveDetails: Boolean = false,
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val isSuccess: Boolean = false,
    val showConfirmationDialog: Boolean = false,
    val showSaveSuccess: Boolean = false
)
