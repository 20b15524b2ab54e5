/*
 * Declares per-user notification reads and read-status updates, each suspending and returning a
 * Flow of Result values that callers collect and check.
 */
package com.example.trader.data.notification

import kotlinx.coroutines.flow.Flow
import kotlin.Result

interface NotificationRepository {
    suspend fun getNotifications(userId: String): Flow<Result<List<Notification>>>
    suspend fun markAsRead(userId: String, notificationId: String): Flow<Result<Unit>>
    suspend fun markAllAsRead(userId: String): Flow<Result<Unit>>
    suspend fun getUnreadCount(userId: String): Flow<Result<Int>>
}
