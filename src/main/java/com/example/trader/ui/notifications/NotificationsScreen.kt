/*
 * Lists the user's notifications from NotificationsViewModel and keeps the unread count in the top
 * bar title. The screen observes two flows, the notifications state and the unread count, and
 * redraws when either changes. Tapping a card asks the view model to mark that notification read,
 * and a button marks all of them read. Refresh in the top bar reloads the list. Unread items stand
 * out through their title colour and weight and through a text suffix.
 */
package com.example.trader.ui.notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.trader.TraderApplication
import com.example.trader.data.notification.Notification
import com.example.trader.data.notification.NotificationStatus
import com.example.trader.di.ViewModelFactory
import com.example.trader.ui.components.TraderTopBar
import com.example.trader.ui.theme.cardBackground
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.textColor
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun NotificationsScreen(onNavigateBack: () -> Unit) {
    val container = (LocalContext.current.applicationContext as TraderApplication).container
    // The factory gets both repositories. viewModel() builds the instance only once per owner.
    val notificationsViewModel: NotificationsViewModel = viewModel(
        factory = ViewModelFactory(container.authRepository, container.notificationRepository)
    )
    val state by notificationsViewModel.notificationsState.collectAsState()
    val unreadCount by notificationsViewModel.unreadCount.collectAsState()

    // The title text includes unreadCount, so it changes whenever that flow emits.
    Scaffold(
        containerColor = darkBackground,
        topBar = { TraderTopBar("Notifications ($unreadCount unread)", onNavigateBack, onRefresh = { notificationsViewModel.refreshNotifications() }) }
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).padding(16.dp).fillMaxSize()) {
            // state is a delegated property, so it is bound to a local val; otherwise the branches
            // below could not smart-cast it.
            when (val current = state) {
                is NotificationsState.Loading -> CircularProgressIndicator(color = primaryYellow)
                is NotificationsState.Error -> Text(current.message, color = Color.Red)
                is NotificationsState.Success -> if (current.notifications.isEmpty()) {
                    Text("No notifications yet", color = hintColor)
                } else {
                    // The button is disabled while nothing is unread.
                    TextButton(onClick = { notificationsViewModel.markAllAsRead() }, enabled = unreadCount > 0) {
                        Text("Mark all as read", color = primaryYellow)
                    }
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Keying by id keeps each row tied to its notification when the list
                        // changes. Ids must be unique, because Compose rejects duplicate keys in a
                        // lazy list.
                        items(current.notifications, key = { it.id }) { notification ->
                            NotificationCard(notification) { notificationsViewModel.markAsRead(notification.id) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun NotificationCard(notification: Notification, onClick: () -> Unit) {
    // Only UNREAD counts as unread; every other status is drawn as read.
    val unread = notification.status == NotificationStatus.UNREAD
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                notification.title,
                color = if (unread) primaryYellow else textColor,
                fontWeight = if (unread) FontWeight.Bold else FontWeight.Normal
            )
            Text(notification.message, color = textColor, fontSize = 14.sp)
            // Date and time in the device locale, followed by " · Unread" or " · Read".
            Text(
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(notification.timestamp.toDate()) +
                    if (unread) " · Unread" else " · Read",
                color = hintColor,
                fontSize = 12.sp
            )
        }
    }
}
