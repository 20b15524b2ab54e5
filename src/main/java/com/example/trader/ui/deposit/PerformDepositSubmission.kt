/*
 * Turns the deposit form state and the loaded user into a DepositRequest and writes it to
 * Firestore. If asked, it then saves the sender details on the user, and finally reports the
 * outcome by copying new flags into the view model's deposit state. Any exception thrown inside
 * the try becomes errorMessage instead of success.
 */
package com.example.trader.ui.deposit

import com.example.trader.data.wallet.DepositRequest
import com.example.trader.ui.home.UserDataState
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * Stores the deposit request under admin/deposits/requests, where the history reads it, and saves
 * the sender details on the user when asked to.
 */
internal suspend fun performDepositSubmission(
    state: DepositState,
    viewModel: DepositViewModel,
    userState: UserDataState.Success,
    amount: Double
) {
    val user = userState.user
    // Without a selected payment method the function returns at once and leaves the deposit state
    // exactly as it was.
    val method = state.selectedPaymentMethod ?: return
    try {
        val request = DepositRequest(
            userId = user.uid,
            username = user.username,
            email = user.email,
            amount = amount,
            paymentMethodId = method.id,
            paymentMethodName = method.name,
            accountNumber = state.senderNumber,
            accountHolderName = state.senderName,
            screenshotUrl = state.screenshotUrl.orEmpty()
        )
        // await() suspends until Firestore accepts the add. A failure throws here, so neither the
        // details save nor the success state is reached.
        FirebaseFirestore.getInstance()
            .collection("admin")
            .document("deposits")
            .collection("requests")
            .add(request)
            .await()
        if (state.saveDetails) {
            viewModel.saveDepositDetails(user.uid, state.senderName, state.senderNumber)
        }
        // copy keeps every other field of the current state, so the form values stay as they were
        // and only the three flags shown change.
        viewModel._depositState.value = viewModel._depositState.value.copy(
            isLoading = false,
            isSuccess = true,
            successMessage = "Deposit request submitted successfully. It will be reviewed shortly."
        )
    } catch (e: Exception) {
        viewModel._depositState.value = viewModel._depositState.value.copy(
            isLoading = false,
            errorMessage = "Failed to submit deposit request: ${e.message}"
        )
    }
}
