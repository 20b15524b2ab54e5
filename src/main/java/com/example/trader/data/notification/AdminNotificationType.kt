package com.example.trader.data.notification

/**
 * Reordering or renaming constants changes their ordinal and name values.
 */
enum class AdminNotificationType {
    TRANSACTION_REQUEST,
    USER_REGISTRATION,
    SYSTEM_ALERT,          // System messages
    INVESTMENT_ACTIVITY,
    REFERRAL_ACTIVITY,     // Referral related
    GENERAL_ADMIN         // General admin notifications
}
