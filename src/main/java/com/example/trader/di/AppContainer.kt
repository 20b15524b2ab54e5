/*
 * Declares the two repositories that the app's dependency container must supply.
 */
package com.example.trader.di

import com.example.trader.data.auth.AuthRepository
import com.example.trader.data.notification.NotificationRepository

interface AppContainer {
    val authRepository: AuthRepository
    val notificationRepository: NotificationRepository
}
