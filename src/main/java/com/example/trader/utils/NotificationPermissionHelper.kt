package com.example.trader.utils

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

/**
 * Must be built while the activity is created: the permission launcher is registered then.
 */
class NotificationPermissionHelper(private val activity: ComponentActivity) {

    /**
     * The callback for the request in flight. A second request before the answer replaces it, and
     * the first callback is then never called.
     */
    private var onResult: ((Boolean) -> Unit)? = null

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onResult?.invoke(granted)
        // Cleared so that each callback fires at most once.
        onResult = null
    }

    /** POST_NOTIFICATIONS is asked for from API 33; below that notifications need no permission. */
    fun requestNotificationPermission(onResult: (Boolean) -> Unit) {
        // Answers at once, with no system dialog, when the permission is not needed or is already
        // held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || hasNotificationPermission()) {
            onResult(true)
            return
        }
        this.onResult = onResult
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    fun hasNotificationPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    /** The messaging token, or null when it can't be had. */
    suspend fun getFcmToken(): String? = try {
        FirebaseMessaging.getInstance().token.await()
    } catch (e: Exception) {
        // Any exception from the task becomes null, so callers must treat null as having no token.
        null
    }
}
