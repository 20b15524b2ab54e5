/*
 * Icon kinds a user notification can show; Notification defaults to INFO.
 */
package com.example.trader.data.notification

enum class NotificationIconType {
    SUCCESS,
    ERROR,
    WARNING,
    INFO,
    MONEY,
    PLUS
}
