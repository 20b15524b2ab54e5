/*
 * Holds one user-facing notification with its text, kind, read status, time, an optional
 * transaction amount and id, and an icon choice; every property has a default, so a no-argument
 * constructor exists.
 */
package com.example.trader.data.notification

import com.google.firebase.Timestamp
import java.util.Date

data class Notification(
    val id: String = "",
    val title: String = "",
    val message: String = "",
    val type: NotificationType = NotificationType.GENERAL,
    val status: NotificationStatus = NotificationStatus.UNREAD,
    val timestamp: Timestamp = Timestamp(Date()),
    val amount: Double = 0.0,
    val transactionId: String = "",
    val iconType: NotificationIconType = NotificationIconType.INFO,
    val metadata: Map<String, String> = emptyMap()
)
