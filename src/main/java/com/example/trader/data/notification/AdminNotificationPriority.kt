/*
 * Admin notification urgency levels, declared lowest to highest, so ordinals rise with urgency.
 */
package com.example.trader.data.notification

enum class AdminNotificationPriority {
    LOW,
    NORMAL,
    HIGH,
    URGENT
}
