// Stand-in for Firebase Cloud Messaging's service base class (see FirebaseMessaging.kt): a plain
// Service that receives new tokens through onNewToken.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Nothing here ever calls onNewToken, unlike the real service.
     */
    open fun onNewToken(token: String) {}
}
