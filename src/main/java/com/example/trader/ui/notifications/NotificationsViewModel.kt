package com.example.trader.ui.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.trader.data.auth.AuthRepository
import com.example.trader.data.notification.NotificationRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class NotificationsViewModel(
    private val authRepository: AuthRepository,
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    /**
     * Stays Loading until the first emission or the missing-user check replaces it.
     */
    private val _notificationsState = MutableStateFlow<NotificationsState>(NotificationsState.Loading)
    val notificationsState: StateFlow<NotificationsState> = _notificationsState

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount

    private var notificationsJob: Job? = null

    init {
        // Both loads launch concurrently, each looking up the current user on its own.
        loadNotifications()
        loadUnreadCount()
    }

    /**
     * A refresh cancels the collection that an earlier call started before it starts its own.
     */
    private fun loadNotifications() {
        notificationsJob?.cancel()
        notificationsJob = viewModelScope.launch {
            val currentUser = authRepository.getCurrentUser()
            if (currentUser == null) {
                _notificationsState.value = NotificationsState.Error("No authenticated user found.")
                return@launch
            }

            // Collects for the life of viewModelScope; every emission overwrites the state, so a
            // later failure replaces a shown list.
            notificationRepository.getNotifications(currentUser.uid).collect { result ->
                result.fold(
                    onSuccess = { notifications ->
                        _notificationsState.value = NotificationsState.Success(notifications)
                    },
                    onFailure = { error ->
                        _notificationsState.value = NotificationsState.Error(
                            error.message ?: "Failed to load notifications"
                        )
                    }
                )
            }
        }
    }

    private fun loadUnreadCount() {
        viewModelScope.launch {
            // Without a user the count stays 0 and no error is surfaced.
            val currentUser = authRepository.getCurrentUser() ?: return@launch

            // Failed results are ignored, keeping the last good count.
            notificationRepository.getUnreadCount(currentUser.uid).collect { result ->
                result.onSuccess { count ->
                    _unreadCount.value = count
                }
            }
        }
    }

    fun markAsRead(notificationId: String) {
        viewModelScope.launch {
            val currentUser = authRepository.getCurrentUser() ?: return@launch

            // The empty collect only drives the flow; emitted results are discarded.
            notificationRepository.markAsRead(currentUser.uid, notificationId).collect { }
        }
    }

    fun markAllAsRead() {
        viewModelScope.launch {
            val currentUser = authRepository.getCurrentUser() ?: return@launch

            notificationRepository.markAllAsRead(currentUser.uid).collect { }
        }
    }

    fun refreshNotifications() {
        loadNotifications()
    }
}
