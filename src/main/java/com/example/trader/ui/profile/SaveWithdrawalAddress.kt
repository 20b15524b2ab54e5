/*
 * Saves a trimmed USDT withdrawal address and its update time to the user's Firestore document,
 * then sets a success or error update state; only success reloads the profile.
 */
package com.example.trader.ui.profile

import androidx.lifecycle.viewModelScope
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

fun ProfileViewModel.updateWithdrawalAddress(address: String, currentUser: FirebaseUser) {
    viewModelScope.launch {
        try {
            val updates = mapOf(
                "savedUsdtAddress" to address.trim(),
                "withdrawalDetailsLastUpdated" to Timestamp.now()
            )
            // await suspends until Firestore finishes the write; any exception jumps to the catch,
            // leaving the loaded profile as it was.
            firestore.collection("users").document(currentUser.uid)
                .update(updates)
                .await()
            _updateState.value = UpdateState.Success("Withdrawal address updated successfully")
            loadUserData()
        } catch (e: Exception) {
            _updateState.value = UpdateState.Error("Failed to update withdrawal address: ${e.message}")
        }
    }
}
