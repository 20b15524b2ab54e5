/*
 * Submits a withdrawal by building a WithdrawRequest from the signed-in user and the form
 * snapshot, then saving it under admin/withdraws/requests in Firestore. After that it saves an
 * admin notification that points at the new document. Each write is awaited in turn. The outcome
 * goes into the view model's _withdrawState: either a success flag or an error message.
 */
package com.example.trader.ui.withdraw

import com.example.trader.data.notification.AdminNotification
import com.example.trader.data.notification.AdminNotificationPriority
import com.example.trader.data.notification.AdminNotificationType
import com.example.trader.data.notification.NotificationStatus
import com.example.trader.data.wallet.TransactionStatus
import com.example.trader.data.wallet.WithdrawRequest
import com.example.trader.ui.home.UserDataState
import kotlinx.coroutines.tasks.await

/**
 * The function never rethrows an exception; it turns any failure into an error message on
 * _withdrawState.
 */
internal suspend fun WithdrawViewModel.confirmWithdrawal(
    currentUserState: UserDataState?,
    state: WithdrawState
) {
    try {
        // If the user state is null, loading or an error, this cast throws, the catch handles it
        // and nothing is written.
        val currentUser = (currentUserState as UserDataState.Success).user
        // A non-numeric amount such as "12,5" throws NumberFormatException here, before any write.
        val amount = state.amount.toDouble()
        // When no crypto method is loaded, the id, name and network fall back to fixed defaults
        // below.
        val cryptoMethod = _cryptoPaymentMethod.value

        // The request is stored as PENDING with the address as accountNumber. The notification
        // message formats the amount to two decimals, so 12.5 shows as "$12.50 USDT".
        val withdrawRequest = WithdrawRequest(
            userId = currentUser.uid,
            username = currentUser.username,
            email = currentUser.email,
            amount = amount,
            paymentMethodId = cryptoMethod?.id ?: "binance",
            paymentMethodName = cryptoMethod?.name ?: WithdrawViewModel.DEFAULT_PAYMENT_METHOD,
            accountNumber = state.customerAddress,
            status = TransactionStatus.PENDING
        )

        // Add withdraw request to admin collection
        val docRef = firestore.collection("admin")
            .document("withdraws")
            .collection("requests")
            .add(withdrawRequest)
            .await()

        // Create admin notification
        val notification = AdminNotification(
            title = "New Withdrawal Request",
            message = "New withdrawal request of $${String.format("%.2f", amount)} USDT from ${currentUser.username}",
            type = AdminNotificationType.TRANSACTION_REQUEST,
            status = NotificationStatus.UNREAD,
            userId = currentUser.uid,
            username = currentUser.username,
            email = currentUser.email,
            amount = amount,
            transactionType = "WITHDRAW",
            paymentMethod = "${cryptoMethod?.name ?: WithdrawViewModel.DEFAULT_PAYMENT_METHOD} (USDT)",
            requestId = docRef.id,
            priority = AdminNotificationPriority.HIGH,
            metadata = mapOf(
                "customerAddress" to state.customerAddress,
                "currency" to WithdrawViewModel.DEFAULT_CURRENCY,
                "network" to (cryptoMethod?.network ?: WithdrawViewModel.DEFAULT_NETWORK),
                "userBalance" to currentUser.balance.toString()
            )
        )

        // This is written after the request so requestId can hold its document id; if it
        // fails, the request stays stored while the error is shown.
        firestore.collection("admin")
            .document("notifications")
            .collection("requests")
            .add(notification)
            .await()

        // On success the whole state is replaced with defaults, so the amount and address are
        // cleared instead of copied.
        _withdrawState.value = WithdrawState(isSuccess = true)
    } catch (e: Exception) {
        // On failure the typed values are kept from the passed snapshot and only the loading flag
        // is cleared.
        _withdrawState.value = state.copy(
            isLoading = false,
            errorMessage = "Failed to submit withdraw request: ${e.message}"
        )
    }
}
