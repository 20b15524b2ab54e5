/*
 * Shows the signed-in user's profile and lets them edit it through ProfileViewModel, which is
 * built with the auth repository and an optional notification permission helper. A loading, error
 * or profile section sits above a logout button that is always shown. A LaunchedEffect reports a
 * denied notification permission with a toast. The username and the notifications switch read
 * their values from view model flows. The withdrawal address and deposit sender fields keep local
 * state until their save buttons pass the text to the view model. One status line shows the
 * outcome of the latest update.
 */
package com.example.trader.ui.profile

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.trader.TraderApplication
import com.example.trader.data.user.User
import com.example.trader.data.user.VipLevels
import com.example.trader.di.ViewModelFactory
import com.example.trader.ui.components.TraderTopBar
import com.example.trader.ui.components.TraderTextField
import com.example.trader.ui.theme.cardBackground
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.textColor
import com.example.trader.utils.NotificationPermissionHelper

@Composable
fun ProfileScreen(
    notificationHelper: NotificationPermissionHelper?,
    onNavigateBack: () -> Unit,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    val application = context.applicationContext as TraderApplication
    // notificationHelper may be null and is passed to the factory unchanged.
    val profileViewModel: ProfileViewModel = viewModel(
        factory = ViewModelFactory(application.container.authRepository, notificationHelper = notificationHelper)
    )
    val uiState by profileViewModel.uiState.collectAsState()
    val permissionState by profileViewModel.permissionState.collectAsState()

    // A denial is told once; the state then goes back to Idle so the next one is seen too.
    LaunchedEffect(permissionState) {
        // Only a denial triggers anything here; the other states are ignored.
        if (permissionState == PermissionState.PermissionDenied) {
            Toast.makeText(context, "Notifications need the notification permission", Toast.LENGTH_SHORT).show()
            profileViewModel.clearPermissionState()
        }
    }

    Scaffold(
        containerColor = darkBackground,
        topBar = { TraderTopBar("Profile", onNavigateBack) }
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues).padding(16.dp).fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Bound to a local val so that the branches can smart-cast the delegated state.
            when (val state = uiState) {
                is ProfileUiState.Loading -> CircularProgressIndicator(color = primaryYellow)
                is ProfileUiState.Error -> Text(state.message, color = Color.Red)
                is ProfileUiState.Success -> ProfileContent(profileViewModel, state.user)
            }
            // Logout is outside the when, so it stays reachable during Loading and Error. onLogout
            // runs as soon as logout() returns.
            Button(
                onClick = {
                    profileViewModel.logout()
                    onLogout()
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Red, contentColor = textColor)
            ) { Text("Logout") }
        }
    }
}

/**
 * Shown only when a user has loaded. If the UI state leaves Success, the local field edits below
 * are lost along with their remembered values.
 */
@Composable
private fun ProfileContent(profileViewModel: ProfileViewModel, user: User) {
    val username by profileViewModel.username.collectAsState()
    val notificationsEnabled by profileViewModel.notificationsEnabled.collectAsState()
    val updateState by profileViewModel.updateState.collectAsState()
    // Each remember is keyed on the stored value. Local edits survive recomposition, but when the
    // user's saved value changes, the field resets to it and unsaved text is dropped.
    var address by remember(user.savedUsdtAddress) { mutableStateOf(user.savedUsdtAddress) }
    var senderName by remember(user.depositSenderName) { mutableStateOf(user.depositSenderName) }
    var senderNumber by remember(user.depositSenderAccountNumber) { mutableStateOf(user.depositSenderAccountNumber) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(user.email, color = textColor, fontWeight = FontWeight.Bold)
            Text("Referral code: ${user.ownReferralCode}", color = hintColor)
            // Two decimals in the default locale. A missing VIP name on the next line leaves an
            // empty suffix.
            Text("Balance: $${String.format("%.2f", user.balance)}", color = textColor)
            Text("VIP ${user.vipLevel} ${VipLevels.getVipLevelByLevel(user.vipLevel)?.name ?: ""}", color = primaryYellow)
        }
    }
    // The username lives in the view model and is updated on every keystroke, so saveUsername
    // saves whatever the view model holds.
    TraderTextField(value = username, onValueChange = { profileViewModel.updateUsername(it) }, label = "Username")
    SaveButton("Save username") { profileViewModel.saveUsername() }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Notifications", color = textColor, modifier = Modifier.weight(1f))
        // The switch is controlled. It shows notificationsEnabled and only changes when that flow
        // changes, so toggleNotifications decides the final position.
        Switch(
            checked = notificationsEnabled,
            onCheckedChange = { profileViewModel.toggleNotifications(it) },
            colors = SwitchDefaults.colors(checkedTrackColor = primaryYellow, checkedThumbColor = darkBackground)
        )
    }

    TraderTextField(value = address, onValueChange = { address = it }, label = "USDT withdrawal address")
    // Sends the current local text, which may differ from the stored address.
    SaveButton("Save address") { profileViewModel.updateWithdrawalAddress(address) }

    TraderTextField(value = senderName, onValueChange = { senderName = it }, label = "Deposit sender name")
    TraderTextField(value = senderNumber, onValueChange = { senderNumber = it }, label = "Deposit sender account number")
    // Both sender fields are saved together in one call.
    SaveButton("Save deposit details") { profileViewModel.updateDepositDetails(senderName, senderNumber) }

    // One status line covers all three saves and the username save; Idle draws nothing.
    when (val state = updateState) {
        is UpdateState.Loading -> CircularProgressIndicator(color = primaryYellow, modifier = Modifier.size(24.dp))
        is UpdateState.Success -> Text(state.message, color = Color.Green)
        is UpdateState.Error -> Text(state.message, color = Color.Red)
        is UpdateState.Idle -> {}
    }
}

/**
 * A text-only button in the accent colour, shared by every save action.
 */
@Composable
private fun SaveButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(text, color = primaryYellow) }
}
