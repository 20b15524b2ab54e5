/*
 * Receives Firebase Cloud Messaging token refreshes and, when a user is signed in, writes the new
 * token into that user's document in the users collection.
 */
package com.example.trader.services

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessagingService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TraderFirebaseMessagingService : FirebaseMessagingService() {
    
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Update FCM token in Firestore if user is logged in
        val currentUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in user, the new token is not stored anywhere.
        if (currentUser != null) {
            updateTokenInFirestore(currentUser.uid, token)
        }
    }
    
    private fun updateTokenInFirestore(uid: String, token: String) {
        // Starts a new IO coroutine that is tied to no lifecycle. update() only starts the
        // Firestore task and is not awaited, so the catch sees synchronous errors and not a failed
        // write.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                FirebaseFirestore.getInstance()
                    .collection("users")
                    .document(uid)
                    .update("fcmToken", token)
            } catch (e: Exception) {
                // Failures are ignored
            }
        }
    }
}
