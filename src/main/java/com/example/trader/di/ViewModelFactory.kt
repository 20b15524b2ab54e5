/*
 * Creates each screen's view model from its class token. Every view model gets the auth
 * repository, and only the notifications and profile models also get the optional notification
 * pieces. A factory built without a notification repository can serve every screen except
 * notifications.
 */
package com.example.trader.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.trader.data.auth.AuthRepository
import com.example.trader.data.notification.NotificationRepository
import com.example.trader.ui.auth.login.LoginViewModel
import com.example.trader.ui.auth.register.RegisterViewModel
import com.example.trader.ui.deposit.DepositViewModel
import com.example.trader.ui.history.HistoryViewModel
import com.example.trader.ui.home.HomeViewModel
import com.example.trader.ui.notifications.NotificationsViewModel
import com.example.trader.ui.profile.ProfileViewModel
import com.example.trader.ui.trading.TradingViewModel
import com.example.trader.ui.withdraw.WithdrawViewModel
import com.example.trader.utils.NotificationPermissionHelper

class ViewModelFactory(
    private val authRepository: AuthRepository,
    private val notificationRepository: NotificationRepository? = null,
    private val notificationHelper: NotificationPermissionHelper? = null
) : ViewModelProvider.Factory {
    
    /**
     * The branches are checked in order, and the first listed view model class that can be
     * assigned to the requested class is built and cast unchecked to T. For example, a request for
     * HistoryViewModel falls through eight branches before it matches.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> 
                LoginViewModel(authRepository) as T
            modelClass.isAssignableFrom(RegisterViewModel::class.java) -> 
                RegisterViewModel(authRepository) as T
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> 
                HomeViewModel(authRepository) as T
            modelClass.isAssignableFrom(TradingViewModel::class.java) -> 
                TradingViewModel(authRepository) as T
            // Throws NullPointerException here if the factory was constructed without a
            // notification repository.
            modelClass.isAssignableFrom(NotificationsViewModel::class.java) -> 
                NotificationsViewModel(authRepository, notificationRepository!!) as T
            modelClass.isAssignableFrom(WithdrawViewModel::class.java) -> 
                WithdrawViewModel(authRepository) as T
            modelClass.isAssignableFrom(DepositViewModel::class.java) -> 
                DepositViewModel(authRepository) as T
            // The helper is passed on as given, so ProfileViewModel receives null when the factory
            // got none.
            modelClass.isAssignableFrom(ProfileViewModel::class.java) -> 
                ProfileViewModel(authRepository, notificationHelper) as T
            modelClass.isAssignableFrom(HistoryViewModel::class.java) -> 
                HistoryViewModel(authRepository) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
