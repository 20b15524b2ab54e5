/*
 * Read state of a notification, stored by its name string.
 */
package com.example.trader.data.notification

enum class NotificationStatus {
    UNREAD,
    READ
}
