package com.example.trader

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.example.trader.utils.NotificationPermissionHelper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    private lateinit var notificationHelper: NotificationPermissionHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be assigned before requestNotificationPermissionAndSetupFCM runs, because that
        // method reads this lateinit property and would otherwise throw
        // UninitializedPropertyAccessException.
        notificationHelper = NotificationPermissionHelper(this)

        setContent {
            TraderApp(notificationHelper)
        }

        // Request notification permission and set up FCM
        requestNotificationPermissionAndSetupFCM()
    }

    private fun requestNotificationPermissionAndSetupFCM() {
        notificationHelper.requestNotificationPermission { isGranted ->
            if (isGranted) {
                // Permission granted, get FCM token if user is logged in
                lifecycleScope.launch {
                    // lifecycleScope cancels this coroutine when the activity is destroyed, so a
                    // token fetch still pending at that point is dropped.
                    val token = notificationHelper.getFcmToken()
                    // With a null token or no signed-in user, Firestore is left untouched.
                    token?.let { fcmToken ->
                        // Update the token in Firestore if user is logged in
                        FirebaseAuth.getInstance().currentUser?.let { user ->
                            updateFcmTokenInFirestore(user.uid, fcmToken)
                        }
                    }
                }
            }
        }
    }

    private suspend fun updateFcmTokenInFirestore(uid: String, token: String) {
        try {
            val firestore = FirebaseFirestore.getInstance()
            // update() changes only the fcmToken field and requires users/<uid> to already exist.
            firestore.collection("users").document(uid)
                .update("fcmToken", token)
        } catch (e: Exception) {
            // Errors are ignored so the app doesn't crash
        }
    }
}
