/*
 * Kinds of notification; GENERAL is the only one declared.
 */
package com.example.trader.data.notification

enum class NotificationType {
    GENERAL
}
