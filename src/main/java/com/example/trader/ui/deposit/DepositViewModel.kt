/*
 * Drives a deposit form: it loads the signed-in user's profile and the active payment methods from
 * Firestore, keeps every form field in one DepositState flow, validates the form and hands
 * screenshot upload and submission to helper functions that receive this view model. Every change
 * replaces the whole state with a copy, so observers always see a complete snapshot. The expected
 * order is: pick a method, fill the fields, upload the screenshot, then submit. Submission needs
 * both a screenshotUrl and a successfully loaded profile.
 */
package com.example.trader.ui.deposit

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.trader.data.auth.AuthRepository
import com.example.trader.data.wallet.PaymentMethod
import com.example.trader.data.wallet.PaymentMethods
import com.example.trader.ui.home.UserDataState
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class DepositViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _userState = MutableStateFlow<UserDataState>(UserDataState.Loading)
    val userState: StateFlow<UserDataState> = _userState

    /**
     * Internal rather than private, so any code in the module can write the form state, not only
     * this class.
     */
    internal val _depositState = MutableStateFlow(DepositState())
    val depositState: StateFlow<DepositState> = _depositState

    private val _paymentMethods = MutableStateFlow<List<PaymentMethod>>(emptyList())
    val paymentMethods: StateFlow<List<PaymentMethod>> = _paymentMethods

    private val firestore = FirebaseFirestore.getInstance()

    /**
     * Both loads start in parallel on viewModelScope, and either may finish first.
     */
    init {
        fetchUserDetails()
        fetchPaymentMethods()
    }

    private fun fetchPaymentMethods() {
        viewModelScope.launch {
            try {
                // Any failure of this query or its conversion goes to the fallback in the catch
                // block below. That includes a query the server rejects, such as one needing an
                // index it lacks.
                val snapshot = firestore
                    .collection("admin")
                    .document("paymentMethods")
                    .collection("methods")
                    .whereEqualTo("isActive", true)
                    .orderBy("order")
                    .get()
                    .await()

                // The inner try drops only the document that throws, for example on a field of the
                // wrong type, and keeps the rest. Missing fields take defaults, such as minAmount
                // 10.0, maxAmount 100000.0 and order 0. The id comes from a stored field, not from
                // the document id.
                val methods = snapshot.documents.mapNotNull { doc ->
                    try {
                        PaymentMethod(
                            id = doc.getString("id") ?: "",
                            name = doc.getString("name") ?: "",
                            type = doc.getString("type") ?: "",
                            logoRes = doc.getString("logoRes") ?: "",
                            network = doc.getString("network") ?: "",
                            depositAddress = doc.getString("depositAddress") ?: "",
                            accountHolderName = doc.getString("accountHolderName"),
                            isActive = doc.getBoolean("isActive") ?: true,
                            minAmount = doc.getDouble("minAmount") ?: 10.0,
                            maxAmount = doc.getDouble("maxAmount") ?: 100000.0,
                            description = doc.getString("description") ?: "",
                            order = doc.getLong("order")?.toInt() ?: 0,
                            createdAt = doc.getString("createdAt") ?: "",
                            updatedAt = doc.getString("updatedAt") ?: ""
                        )
                    } catch (e: Exception) {
                        null
                    }
                }
                // A successful query with no active documents publishes an empty list, not the
                // fallback.
                _paymentMethods.value = methods
            } catch (e: Exception) {
                // Fall back to the built-in Binance method plus a custom one
                val binanceMethod = PaymentMethods.methods.first { it.id == "binance" }
                // first throws if no built-in method has that id, and that exception is not caught
                // here.
                _paymentMethods.value = listOf(
                    binanceMethod,
                    PaymentMethod(
                        id = "custom",
                        name = "Custom Payment",
                        type = "bank",
                        logoRes = "paybee_icon",
                        network = "Mobile Payment",
                        depositAddress = "03000000000",
                        accountHolderName = "Business Account"
                    )
                )
            }
        }
    }

    private fun fetchUserDetails() {
        viewModelScope.launch {
            val currentUser = authRepository.getCurrentUser()
            if (currentUser == null) {
                _userState.value = UserDataState.Error("No authenticated user found.")
                return@launch
            }
            val uid = currentUser.uid
            // Each emitted result overwrites userState. A success that carries stored sender
            // details also overwrites whatever the user has typed in the sender fields.
            authRepository.getUserDetails(uid).collect { result ->
                result.fold(
                    onSuccess = { user ->
                        _userState.value = UserDataState.Success(user)
                        if (user.depositSenderName.isNotEmpty() && user.depositSenderAccountNumber.isNotEmpty()) {
                            // Prefill happens only when both stored values are non-empty, and it
                            // turns saveDetails on.
                            _depositState.value = _depositState.value.copy(
                                senderName = user.depositSenderName,
                                senderNumber = user.depositSenderAccountNumber,
                                saveDetails = true
                            )
                        }
                    },
                    onFailure = {
                        _userState.value = UserDataState.Error(it.message ?: "An unknown error occurred")
                    }
                )
            }
        }
    }

    /**
     * Like the other field setters, this clears any error or success message, so a stale message
     * disappears as soon as the user edits.
     */
    fun updateAmount(amount: String) {
        _depositState.value = _depositState.value.copy(amount = amount, errorMessage = null, successMessage = null)
    }

    fun selectPaymentMethod(paymentMethod: PaymentMethod?) {
        _depositState.value = _depositState.value.copy(
            selectedPaymentMethod = paymentMethod,
            errorMessage = null,
            successMessage = null
        )
    }

    fun resetPaymentMethodSelection() {
        _depositState.value = _depositState.value.copy(
            selectedPaymentMethod = null,
            errorMessage = null,
            successMessage = null
        )
    }

    fun updateSenderName(senderName: String) {
        _depositState.value = _depositState.value.copy(senderName = senderName, errorMessage = null, successMessage = null)
    }

    fun updateSenderNumber(senderNumber: String) {
        _depositState.value = _depositState.value.copy(senderNumber = senderNumber, errorMessage = null, successMessage = null)
    }

    fun updateScreenshotUri(uri: Uri?) {
        _depositState.value = _depositState.value.copy(screenshotUri = uri, errorMessage = null, successMessage = null)
    }

    /**
     * Unlike the other setters, this leaves the messages untouched.
     */
    fun updateSaveDetails(save: Boolean) {
        _depositState.value = _depositState.value.copy(saveDetails = save)
    }

    fun uploadScreenshot(context: Context) {
        // With no picked image this does nothing. isUploadingImage is set before the coroutine
        // starts, so the UI shows progress right away.
        val uri = _depositState.value.screenshotUri ?: return
        _depositState.value = _depositState.value.copy(isUploadingImage = true, errorMessage = null)
        viewModelScope.launch {
            performScreenshotUpload(context, uri, this@DepositViewModel)
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. For example, amount "5"
     * with every other field valid and a method whose minAmount is 10.0 yields "Minimum amount is
     * 10.0".
     */
    fun submitDepositRequest() {
        val currentState = _depositState.value
        val userState = _userState.value
        if (currentState.amount.isEmpty() || currentState.amount.toDoubleOrNull() == null) {
            _depositState.value = currentState.copy(errorMessage = "Please enter a valid amount")
            return
        }
        val amountValue = currentState.amount.toDouble()
        // After this check the smart cast lets the bound checks read minAmount and maxAmount
        // directly.
        if (currentState.selectedPaymentMethod == null) {
            _depositState.value = currentState.copy(errorMessage = "Please select a payment method")
            return
        }
        if (currentState.senderName.isEmpty()) {
            _depositState.value = currentState.copy(errorMessage = "Please enter your name")
            return
        }
        if (currentState.senderNumber.isEmpty()) {
            _depositState.value = currentState.copy(errorMessage = "Please enter your account/phone number")
            return
        }
        // The check uses screenshotUrl, not screenshotUri, so an image that was picked but not
        // uploaded still fails.
        if (currentState.screenshotUrl == null) {
            _depositState.value = currentState.copy(errorMessage = "Please select and upload a payment screenshot")
            return
        }
        // Both bounds are inclusive: an amount equal to minAmount or maxAmount passes.
        if (amountValue < currentState.selectedPaymentMethod.minAmount) {
            _depositState.value = currentState.copy(errorMessage = "Minimum amount is ${currentState.selectedPaymentMethod.minAmount}")
            return
        }
        if (amountValue > currentState.selectedPaymentMethod.maxAmount) {
            _depositState.value = currentState.copy(errorMessage = "Maximum amount is ${currentState.selectedPaymentMethod.maxAmount}")
            return
        }
        // The profile is checked last, so a missing profile is reported only once the form itself
        // is valid.
        if (userState !is UserDataState.Success) {
            _depositState.value = currentState.copy(errorMessage = "User data not available")
            return
        }
        // The helper receives currentState as captured before isLoading was set, together with the
        // already parsed amount.
        _depositState.value = currentState.copy(isLoading = true)
        viewModelScope.launch {
            performDepositSubmission(currentState, this@DepositViewModel, userState, amountValue)
        }
    }

    /**
     * Firestore update only changes an existing document, so this fails when users/uid is absent.
     * Failures are printed and leave every state flow unchanged.
     */
    internal fun saveDepositDetails(uid: String, senderName: String, senderNumber: String) {
        viewModelScope.launch {
            try {
                val updates = mapOf(
                    "depositSenderName" to senderName,
                    "depositSenderAccountNumber" to senderNumber,
                    "depositDetailsLastUpdated" to Timestamp.now()
                )
                firestore.collection("users").document(uid).update(updates).await()
            } catch (e: Exception) {
                println("Failed to save deposit details: ${e.message}")
            }
        }
    }

    fun clearError() {
        _depositState.value = _depositState.value.copy(errorMessage = null)
    }

    fun clearSuccessMessage() {
        _depositState.value = _depositState.value.copy(successMessage = null)
    }

    fun resetSuccess() {
        // Replaces the whole form with defaults, including sender fields that were prefilled. They
        // come back only if the user details flow emits again.
        _depositState.value = DepositState()
    }
}
