/*
 * Holds one notification meant for administrators. It carries the requesting user's identity and a
 * transaction's amount, type, payment method and request id, plus a priority and free-form string
 * metadata.
 */
package com.example.trader.data.notification

import com.google.firebase.Timestamp
import java.util.Date

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor, and the
 * timestamp defaults to the moment each instance is built.
 */
data class AdminNotification(
    val id: String = "",
    val title: String = "",
    val message: String = "",
    val type: AdminNotificationType = AdminNotificationType.TRANSACTION_REQUEST,
    val status: NotificationStatus = NotificationStatus.UNREAD,
    val timestamp: Timestamp = Timestamp(Date()),
    val userId: String = "",
    val username: String = "",
    val email: String = "",
    val amount: Double = 0.0,
    val transactionType: String = "",
    val paymentMethod: String = "",
    val requestId: String = "",
    val priority: AdminNotificationPriority = AdminNotificationPriority.NORMAL,
    val metadata: Map<String, String> = emptyMap()
)
