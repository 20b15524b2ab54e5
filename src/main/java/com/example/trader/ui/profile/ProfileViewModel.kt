/*
 * Backs a profile screen by keeping its state in mutable flows and exposing each as a read-only
 * StateFlow, while user actions are passed to AuthRepository. On creation it loads the user's
 * details and decides whether notifications are on. That decision comes from the permission helper
 * if one was given, or else from whether the stored FCM token is non-empty. Repository calls
 * return flows collected in viewModelScope, some by collector objects that receive this view
 * model. Write outcomes go to updateState and stay there until clearUpdateState sets it back to
 * Idle; permissionState likewise stays until clearPermissionState.
 */
package com.example.trader.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.trader.data.auth.AuthRepository
import com.example.trader.utils.NotificationPermissionHelper
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val authRepository: AuthRepository,
    private val notificationPermissionHelper: NotificationPermissionHelper? = null
) : ViewModel() {

    /**
     * Starts as Loading. Within this class, only the unauthenticated branch of loadUserData
     * changes it, setting it to Error. The internal mutable flows can also be set from elsewhere
     * in the module.
     */
    internal val _uiState = MutableStateFlow<ProfileUiState>(ProfileUiState.Loading)
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    internal val _updateState = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val updateState: StateFlow<UpdateState> = _updateState.asStateFlow()

    internal val _username = MutableStateFlow("")
    val username: StateFlow<String> = _username.asStateFlow()

    internal val _notificationsEnabled = MutableStateFlow(false)
    val notificationsEnabled: StateFlow<Boolean> = _notificationsEnabled.asStateFlow()

    private val _permissionState = MutableStateFlow<PermissionState>(PermissionState.Idle)
    val permissionState: StateFlow<PermissionState> = _permissionState.asStateFlow()

    internal val firestore = FirebaseFirestore.getInstance()

    /**
     * loadUserData runs before checkNotificationPermission. Without a helper, both start their own
     * getUserDetails collection for the same uid.
     */
    init {
        loadUserData()
        checkNotificationPermission()
    }

    /**
     * Each call launches a new collection, and nothing here cancels an earlier one.
     * disableNotifications calls this again after a successful clear.
     */
    internal fun loadUserData() {
        val firebaseUser = authRepository.getCurrentUser()
        if (firebaseUser != null) {
            viewModelScope.launch {
                authRepository.getUserDetails(firebaseUser.uid)
                    .collect(UserDataCollector(this@ProfileViewModel))
            }
        } else {
            _uiState.value = ProfileUiState.Error("User not authenticated")
        }
    }

    /**
     * Only changes the local value. Nothing is written until saveUsername runs.
     */
    fun updateUsername(newUsername: String) {
        _username.value = newUsername
    }

    fun saveUsername() {
        val firebaseUser = authRepository.getCurrentUser()
        // A blank name such as "   " is skipped with no state change at all. Otherwise the trimmed
        // text is sent, so "  bob " is saved as "bob" while _username still holds "  bob ".
        if (firebaseUser != null && _username.value.isNotBlank()) {
            _updateState.value = UpdateState.Loading

            viewModelScope.launch {
                authRepository.updateUsername(firebaseUser.uid, _username.value.trim())
                    .collect(SaveUsernameCollector(this@ProfileViewModel))
            }
        }
    }

    /**
     * None of this view model's flows are reset here.
     */
    fun logout() {
        authRepository.logout()
    }

    fun clearUpdateState() {
        _updateState.value = UpdateState.Idle
    }

    /**
     * With a helper, the system permission is read synchronously. Without one, the value stays
     * false until the stored details arrive.
     */
    private fun checkNotificationPermission() {
        if (notificationPermissionHelper != null) {
            _notificationsEnabled.value = notificationPermissionHelper.hasNotificationPermission()
        } else {
            // Fallback to checking FCM token when helper is not available
            val firebaseUser = authRepository.getCurrentUser()
            if (firebaseUser != null) {
                viewModelScope.launch {
                    authRepository.getUserDetails(firebaseUser.uid)
                        .collect { result ->
                            result.fold(
                                onSuccess = { userData ->
                                    _notificationsEnabled.value = userData.fcmToken.isNotEmpty()
                                },
                                onFailure = {
                                    // If failed to get user data, keep the current value
                                }
                            )
                        }
                }
            }
        }
    }

    /**
     * Without a helper this reports an error for both directions, including turning notifications
     * off.
     */
    fun toggleNotifications(enabled: Boolean) {
        if (notificationPermissionHelper == null) {
            _updateState.value = UpdateState.Error("Notification permissions not supported in this context")
            return
        }

        if (enabled) {
            // Request permission and get FCM token
            requestNotificationPermission()
        } else {
            // Disable notifications by clearing FCM token
            disableNotifications()
        }
    }

    /**
     * permissionState moves to RequestingPermission at once. It becomes PermissionGranted or
     * PermissionDenied only when the helper invokes the callback.
     */
    private fun requestNotificationPermission() {
        notificationPermissionHelper?.let { helper ->
            _permissionState.value = PermissionState.RequestingPermission

            helper.requestNotificationPermission { granted ->
                if (granted) {
                    _permissionState.value = PermissionState.PermissionGranted
                    // This is set before the token is written. A missing token or a failed write
                    // below turns it off again.
                    _notificationsEnabled.value = true

                    // Get and update FCM token
                    getFcmTokenAndUpdate()
                } else {
                    // A refusal sets both flows without any repository write, so a previously
                    // stored token is left as it is.
                    _permissionState.value = PermissionState.PermissionDenied
                    _notificationsEnabled.value = false
                }
            }
        }
    }

    private fun getFcmTokenAndUpdate() {
        val firebaseUser = authRepository.getCurrentUser()
        if (firebaseUser != null) {
            viewModelScope.launch {
                // getFcmToken is called inside the coroutine, so it may suspend. A null result
                // falls through to the run block below.
                notificationPermissionHelper?.let { helper ->
                    helper.getFcmToken()?.let { fcmToken ->
                        // Update FCM token in Firebase
                        authRepository.updateFcmToken(firebaseUser.uid, fcmToken)
                            .collect(FcmTokenUpdateCollector(this@ProfileViewModel))
                    } ?: run {
                        // This reverts the optimistic true set when permission was granted and
                        // reports the failure through updateState.
                        _notificationsEnabled.value = false
                        _updateState.value = UpdateState.Error("Failed to get FCM token")
                    }
                }
            }
        }
    }

    /**
     * Disabling means writing an empty token. If no user is signed in, nothing happens and every
     * flow keeps its value.
     */
    private fun disableNotifications() {
        val firebaseUser = authRepository.getCurrentUser()
        if (firebaseUser != null) {
            viewModelScope.launch {
                // Clear FCM token to disable notifications
                authRepository.updateFcmToken(firebaseUser.uid, "")
                    .collect { result ->
                        result.fold(
                            onSuccess = {
                                _notificationsEnabled.value = false
                                // Update UI state
                                loadUserData() // Reload to reflect changes
                            },
                            onFailure = { error ->
                                _updateState.value = UpdateState.Error("Failed to disable notifications: ${error.message}")
                            }
                        )
                    }
            }
        }
    }

    /**
     * Unlike updateDepositDetails, the address is not checked here, so a blank address still moves
     * updateState to Loading.
     */
    fun updateWithdrawalAddress(address: String) {
        val firebaseUser = authRepository.getCurrentUser()
        if (firebaseUser != null) {
            _updateState.value = UpdateState.Loading

            // Writes the users fields that User reads (SaveWithdrawalAddress.kt).
            updateWithdrawalAddress(address, firebaseUser)
        } else {
            _updateState.value = UpdateState.Error("User not authenticated")
        }
    }

    fun updateDepositDetails(name: String, accountNumber: String) {
        val firebaseUser = authRepository.getCurrentUser()
        if (firebaseUser != null) {
            // Whitespace-only values are rejected; accepted values are stored trimmed.
            if (name.isBlank() || accountNumber.isBlank()) {
                // For example, a name of " " fails isBlank. The state goes straight to Error
                // without passing through Loading.
                _updateState.value = UpdateState.Error("Name and account number cannot be empty.")
                return
            }
            _updateState.value = UpdateState.Loading

            // Writes the users fields that User reads (SaveDepositDetails.kt).
            updateDepositDetails(name, accountNumber, firebaseUser)
        } else {
            _updateState.value = UpdateState.Error("User not authenticated")
        }
    }
    
    // Clear permission state after handling
    fun clearPermissionState() {
        // Resetting to Idle means a later Granted or Denied result is a fresh value the UI can
        // react to, rather than a repeat of the old state.
        _permissionState.value = PermissionState.Idle
    }
}
