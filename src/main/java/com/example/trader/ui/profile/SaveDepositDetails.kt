/*
 * Saves trimmed deposit sender details with the current timestamp to the user's Firestore
 * document, then sets a success or error update state; only success reloads the profile.
 */
package com.example.trader.ui.profile

import androidx.lifecycle.viewModelScope
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

fun ProfileViewModel.updateDepositDetails(name: String, accountNumber: String, currentUser: FirebaseUser) {
    viewModelScope.launch {
        try {
            val depositDetails = mapOf(
                "depositSenderName" to name.trim(),
                "depositSenderAccountNumber" to accountNumber.trim(),
                "depositDetailsLastUpdated" to Timestamp.now()
            )
            // Firestore update changes only these fields; await rethrows a failed write, so the
            // success state and reload are skipped.
            firestore.collection("users").document(currentUser.uid)
                .update(depositDetails)
                .await()
            _updateState.value = UpdateState.Success("Deposit details updated successfully")
            loadUserData()
        } catch (e: Exception) {
            _updateState.value = UpdateState.Error("Failed to update deposit details: ${e.message}")
        }
    }
}
