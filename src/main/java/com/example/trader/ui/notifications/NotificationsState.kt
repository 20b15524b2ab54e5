package com.example.trader.ui.notifications

import com.example.trader.data.notification.Notification

/**
 * Screen state; Loading holds until the first load result arrives.
 */
sealed class NotificationsState {
    object Loading : NotificationsState()
    data class Success(val notifications: List<Notification>) : NotificationsState()
    data class Error(val message: String) : NotificationsState()
}
