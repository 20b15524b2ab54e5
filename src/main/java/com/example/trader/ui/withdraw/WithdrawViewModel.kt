/*
 * Holds the state behind a crypto withdrawal screen. It loads the signed-in user, a saved payout
 * address and the active crypto payment method, then turns user input into a checked withdrawal.
 * The three startup loads run as separate coroutines, and the address load waits for the user flow
 * to leave Loading before it reads it. Setters copy fields into one immutable WithdrawState, and
 * submitWithdrawRequest validates, may save the address, then opens the confirmation dialog.
 * confirmWithdrawal does no validation of its own: it hides the dialog, marks loading and hands
 * both states on.
 */
package com.example.trader.ui.withdraw

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.trader.data.auth.AuthRepository
import com.example.trader.data.wallet.PaymentMethod
import com.example.trader.ui.home.UserDataState
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class WithdrawViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Starts as Loading. fetchUserDetails sets Error when nobody is signed in, and
     * loadSavedWithdrawalDetails suspends until this leaves Loading.
     */
    internal val _userState = MutableStateFlow<UserDataState>(UserDataState.Loading)
    val userState: StateFlow<UserDataState> = _userState

    /**
     * Every change replaces the whole WithdrawState through copy of the current value, so each
     * setter is a read-then-write of this flow.
     */
    internal val _withdrawState = MutableStateFlow(WithdrawState())
    val withdrawState: StateFlow<WithdrawState> = _withdrawState

    /**
     * Null until fetchCryptoPaymentMethod finishes. submitWithdrawRequest uses the companion
     * limits meanwhile.
     */
    internal val _cryptoPaymentMethod = MutableStateFlow<PaymentMethod?>(null)
    val cryptoPaymentMethod: StateFlow<PaymentMethod?> = _cryptoPaymentMethod

    // Firestore reference for payment methods and saved withdrawal details
    internal val firestore = FirebaseFirestore.getInstance()

    /**
     * Fallbacks used when Firestore has no matching method, a limit field is missing or the query
     * fails. Limits are compared directly with the typed amount.
     */
    companion object {
        const val DEFAULT_NETWORK = "BEP20"
        const val DEFAULT_PAYMENT_METHOD = "Binance"
        const val DEFAULT_CURRENCY = "USDT"
        const val DEFAULT_MIN_AMOUNT = 10.0
        const val DEFAULT_MAX_AMOUNT = 50000.0
    }

    /**
     * Each call launches its own coroutine, so they need not finish in this order. Only the
     * address load is tied to the user load, through _userState.
     */
    init {
        fetchUserDetails()
        loadSavedWithdrawalDetails()
        fetchCryptoPaymentMethod()
    }

    private fun fetchCryptoPaymentMethod() {
        viewModelScope.launch {
            try {
                // Takes the active crypto method with the lowest order value: two equality
                // filters, an ascending sort and one result. Any Firestore error, such as a
                // missing index for this filter-and-sort combination, goes to the catch below.
                val snapshot = firestore.collection("admin")
                    .document("paymentMethods")
                    .collection("methods")
                    .whereEqualTo("isActive", true)
                    .whereEqualTo("type", "crypto")
                    .orderBy("order")
                    .limit(1)
                    .get()
                    .await()

                // Missing fields fall back: strings to empty, isActive to true, limits to the
                // companion defaults and order to 0. accountHolderName stays null. order is read
                // as a Long and narrowed to Int.
                val cryptoMethod = snapshot.documents.firstOrNull()?.let { doc ->
                    PaymentMethod(
                        id = doc.getString("id") ?: "",
                        name = doc.getString("name") ?: "",
                        type = doc.getString("type") ?: "",
                        logoRes = doc.getString("logoRes") ?: "",
                        network = doc.getString("network") ?: "",
                        depositAddress = doc.getString("depositAddress") ?: "",
                        accountHolderName = doc.getString("accountHolderName"),
                        isActive = doc.getBoolean("isActive") ?: true,
                        minAmount = doc.getDouble("minAmount") ?: DEFAULT_MIN_AMOUNT,
                        maxAmount = doc.getDouble("maxAmount") ?: DEFAULT_MAX_AMOUNT,
                        description = doc.getString("description") ?: "",
                        order = doc.getLong("order")?.toInt() ?: 0,
                        createdAt = doc.getString("createdAt") ?: "",
                        updatedAt = doc.getString("updatedAt") ?: ""
                    )
                }
                // An empty result gets the same default method as a failed query, so both the
                // success path and the failure path leave this flow non-null.
                _cryptoPaymentMethod.value = cryptoMethod ?: PaymentMethod(
                    id = "binance",
                    name = DEFAULT_PAYMENT_METHOD,
                    type = "crypto",
                    logoRes = "binance_logo",
                    network = DEFAULT_NETWORK,
                    depositAddress = "",
                    minAmount = DEFAULT_MIN_AMOUNT,
                    maxAmount = DEFAULT_MAX_AMOUNT
                )
            } catch (e: Exception) {
                _cryptoPaymentMethod.value = PaymentMethod(
                    id = "binance",
                    name = DEFAULT_PAYMENT_METHOD,
                    type = "crypto",
                    logoRes = "binance_logo",
                    network = DEFAULT_NETWORK,
                    depositAddress = "",
                    minAmount = DEFAULT_MIN_AMOUNT,
                    maxAmount = DEFAULT_MAX_AMOUNT
                )
            }
        }
    }

    private fun fetchUserDetails() {
        viewModelScope.launch {
            val currentUser = authRepository.getCurrentUser()
            // Without a signed-in user the coroutine ends here and never subscribes to user
            // details.
            if (currentUser == null) {
                _userState.value = UserDataState.Error("No authenticated user found.")
                return@launch
            }
            val uid = currentUser.uid

            // collect suspends this coroutine for as long as the details flow keeps emitting. Each
            // value goes to UserDetailsCollector, which is given this view model.
            authRepository.getUserDetails(uid).collect(UserDetailsCollector(this@WithdrawViewModel))
        }
    }

    /**
     * Prefills the address once, from the first non-Loading user state. The saved address replaces
     * anything already typed. With no saved address or an Error state, the field is left alone.
     */
    private fun loadSavedWithdrawalDetails() {
        viewModelScope.launch {
            val currentUser = authRepository.getCurrentUser()
            if (currentUser != null) {
                // Waits for the user to load. The saved address is copied only if the state is
                // Success and the address is non-empty.
                val userState = _userState.first { it !is UserDataState.Loading }
                if (userState is UserDataState.Success && userState.user.savedUsdtAddress.isNotEmpty()) {
                    _withdrawState.value = _withdrawState.value.copy(
                        customerAddress = userState.user.savedUsdtAddress
                    )
                }
            }
        }
    }

    fun updateAmount(amount: String) {
        // Parsed amount times 0.82, or null when the text doesn't parse. For example, "100" gives
        // 82.0, while "" or "12a" gives null. The raw text is stored as typed, and any earlier
        // error is cleared.
        val receivable = amount.toDoubleOrNull()?.let { it * 0.82 }
        _withdrawState.value = _withdrawState.value.copy(amount = amount, receivableAmount = receivable, errorMessage = null)
    }

    fun updateCustomerAddress(address: String) {
        _withdrawState.value = _withdrawState.value.copy(customerAddress = address, errorMessage = null)
    }

    fun updateSaveDetails(save: Boolean) {
        _withdrawState.value = _withdrawState.value.copy(saveDetails = save)
    }

    /**
     * An empty address stops with an error and makes no network call. Otherwise the address is
     * captured before the coroutine starts, so edits made during the save are not what gets
     * written.
     */
    fun saveWithdrawalDetails() {
        val state = _withdrawState.value
        if (state.customerAddress.isEmpty()) {
            _withdrawState.value = state.copy(errorMessage = "Please enter your USDT address first")
            return
        }
        viewModelScope.launch {
            _withdrawState.value = _withdrawState.value.copy(isSaving = true)
            try {
                // A missing user throws into the catch, so the message reads "Failed to save
                // details: No authenticated user found."
                val currentUser = authRepository.getCurrentUser() ?: throw IllegalStateException("No authenticated user found.")
                val updates = mapOf(
                    "savedUsdtAddress" to state.customerAddress,
                    "withdrawalDetailsLastUpdated" to Timestamp.now()
                )
                // Firestore update changes only these two fields and fails if the user document
                // does not exist. That failure also ends in the catch.
                firestore.collection("users")
                    .document(currentUser.uid)
                    .update(updates)
                    .await()
                _withdrawState.value = _withdrawState.value.copy(isSaving = false, showSaveSuccess = true)
                // The success flag shows for 3000 ms. Copying from the current value afterwards
                // keeps edits made during the delay.
                delay(3000)
                _withdrawState.value = _withdrawState.value.copy(showSaveSuccess = false)
            } catch (e: Exception) {
                _withdrawState.value = _withdrawState.value.copy(isSaving = false, errorMessage = "Failed to save details: ${e.message}")
            }
        }
    }

    fun saveDetailsManually() {
        saveWithdrawalDetails()
    }

    fun showConfirmationDialog() {
        _withdrawState.value = _withdrawState.value.copy(showConfirmationDialog = true)
    }

    fun hideConfirmationDialog() {
        _withdrawState.value = _withdrawState.value.copy(showConfirmationDialog = false)
    }

    fun clearError() {
        _withdrawState.value = _withdrawState.value.copy(errorMessage = null)
    }

    /**
     * Checks run in a fixed order and stop at the first failure: amount, address, withdrawable
     * amount, balance, minimum, maximum. Nothing here suspends, so the snapshot taken at entry is
     * still current when errors are copied from it.
     */
    fun submitWithdrawRequest() {
        val state = _withdrawState.value
        val currentUserState = _userState.value
        val currentAmount = state.amount.toDoubleOrNull()

        if (state.amount.isEmpty() || currentAmount == null) {
            _withdrawState.value = state.copy(errorMessage = "Please enter a valid amount")
            return
        }

        if (state.customerAddress.isEmpty()) {
            _withdrawState.value = state.copy(errorMessage = "Please enter your crypto address")
            return
        }

        if (currentUserState is UserDataState.Success) {
            val user = currentUserState.user
            val availableForWithdrawal = user.withdrawableAmount
            val userVipLevel = user.currentVipLevel

            // Withdrawable is checked before balance, so an amount above both gets the VIP lock
            // message. "$${...}" prints a literal dollar sign before the formatted value, so 12.5
            // shows as $12.50.
            if (currentAmount > availableForWithdrawal) {
                val vipLevelName = userVipLevel.name
                val requiredInvestment = userVipLevel.minInvestment
                _withdrawState.value = state.copy(
                    errorMessage = "You can only withdraw $${String.format("%.2f", availableForWithdrawal)}. " +
                            "Your $vipLevelName VIP level requires $${String.format("%.2f", requiredInvestment)} to remain locked."
                )
                return
            }
            if (currentAmount > user.balance) {
                _withdrawState.value = state.copy(errorMessage = "Insufficient balance")
                return
            }
            val cryptoMethod = _cryptoPaymentMethod.value
            // Before the method loads, the defaults apply. With 10.0 and 50000.0, an amount of 5
            // fails with "Minimum amount is 10.0".
            val minAmount = cryptoMethod?.minAmount ?: DEFAULT_MIN_AMOUNT
            val maxAmount = cryptoMethod?.maxAmount ?: DEFAULT_MAX_AMOUNT

            if (currentAmount < minAmount) {
                _withdrawState.value = state.copy(errorMessage = "Minimum amount is $minAmount")
                return
            }
            if (currentAmount > maxAmount) {
                _withdrawState.value = state.copy(errorMessage = "Maximum amount is $maxAmount")
                return
            }

            // The save launches its own coroutine and is not awaited, so the dialog opens while
            // the save may still run. A failed save sets errorMessage later.
            if (state.saveDetails && state.customerAddress.isNotEmpty()) {
                saveWithdrawalDetails()
            }

            showConfirmationDialog()
        } else {
            // A Loading or Error user state blocks submission.
            _withdrawState.value = state.copy(errorMessage = "User data not available")
        }
    }

    fun confirmWithdrawal() {
        val state = _withdrawState.value
        val currentUserState = _userState.value

        // The user state was read above. The state handed on already has isLoading set and the
        // dialog hidden.
        _withdrawState.value = state.copy(isLoading = true, showConfirmationDialog = false)

        // The two-argument confirmWithdrawal call resolves to a different function from this
        // no-argument member, so this is not recursion.
        viewModelScope.launch {
            // Stores the request and its admin notification (ConfirmWithdrawal.kt).
            confirmWithdrawal(currentUserState, _withdrawState.value)
        }
    }

    /**
     * Clears only isSuccess. Amount, address and the other fields keep their values.
     */
    fun resetSuccess() {
        _withdrawState.value = _withdrawState.value.copy(isSuccess = false)
    }
}
