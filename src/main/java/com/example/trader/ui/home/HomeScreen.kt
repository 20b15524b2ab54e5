/*
 * Builds the home dashboard from HomeViewModel's user state and daily reward state. A four-column
 * grid holds a greeting, the trading balance card and the reward card, each spanning the full
 * width, followed by eight action tiles. Seven tiles navigate to a Screen. The invite tile opens a
 * share sheet with the user's referral code, and only once the user has loaded. The reward card
 * maps each DailyRewardState to a spinner, a claim button, a countdown or a message, and a claim
 * is sent back to the view model.
 */
package com.example.trader.ui.home

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.trader.TraderApplication
import com.example.trader.data.user.VipLevels
import com.example.trader.di.ViewModelFactory
import com.example.trader.ui.navigation.Screen
import com.example.trader.ui.theme.cardBackground
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.textColor
import com.example.trader.ui.trading.TradingBalanceCard

@Composable
fun HomeScreen(onNavigate: (Screen) -> Unit) {
    val context = LocalContext.current
    // The cast needs the application class to be TraderApplication.
    val application = context.applicationContext as TraderApplication
    // viewModel() reuses the existing HomeViewModel for this owner, so its init block, which seeds
    // data and loads the user, runs only once and not on every recomposition.
    val homeViewModel: HomeViewModel = viewModel(
        factory = ViewModelFactory(application.container.authRepository)
    )
    val userState by homeViewModel.userState.collectAsState()
    val dailyRewardState by homeViewModel.dailyRewardState.collectAsState()

    // The list is rebuilt on each composition, so the invite action always sees the latest
    // userState. Its eight entries fill two rows of the four-column grid.
    val actions = listOf(
        Action("Deposit", Icons.Default.Add) { onNavigate(Screen.Deposit) },
        Action("Withdraw", Icons.Default.AccountBalanceWallet) { onNavigate(Screen.Withdraw) },
        Action("Trading", Icons.AutoMirrored.Filled.TrendingUp) { onNavigate(Screen.Trading) },
        Action("History", Icons.Default.History) { onNavigate(Screen.History) },
        Action("Profile", Icons.Default.Person) { onNavigate(Screen.Profile) },
        Action("Notifications", Icons.Default.Notifications) { onNavigate(Screen.Notifications) },
        Action("Help", Icons.AutoMirrored.Filled.Help) { onNavigate(Screen.Help) },
        Action("Invite Friends", Icons.Default.Share) {
            (userState as? UserDataState.Success)?.let { shareReferralCode(context, it.user.ownReferralCode) }
        }
    )

    Scaffold(containerColor = darkBackground) { paddingValues ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(4),
            modifier = Modifier.padding(paddingValues).padding(16.dp).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // maxLineSpan makes this item, like the next two, take all four columns, so it sits
            // alone on its row.
            item(span = { GridItemSpan(maxLineSpan) }) { HomeGreeting(userState) }
            item(span = { GridItemSpan(maxLineSpan) }) { TradingBalanceCard(userState) }
            item(span = { GridItemSpan(maxLineSpan) }) {
                DailyRewardCard(dailyRewardState, onClaim = { homeViewModel.claimDailyReward() })
            }
            // Each action takes one grid cell, in list order.
            items(actions) { action -> ActionItem(action) }
        }
    }
}

/** Who is signed in and at which VIP level; the balance itself is TradingBalanceCard's. */
@Composable
fun HomeGreeting(userState: UserDataState) {
    // While loading the greeting draws nothing; on error it shows only the message.
    when (userState) {
        is UserDataState.Loading -> {}
        is UserDataState.Error -> Text(userState.message, color = Color.Red)
        is UserDataState.Success -> Column {
            val user = userState.user
            Text("Hello, ${user.username}", color = textColor, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            // When getVipLevelByLevel returns null the name is empty, so level 2 reads "VIP 2 "
            // with a trailing space.
            val levelName = VipLevels.getVipLevelByLevel(user.vipLevel)?.name ?: ""
            Text("VIP ${user.vipLevel} $levelName", color = primaryYellow, fontSize = 14.sp)
        }
    }
}

/**
 * Only the Available state offers a button. All other states show progress or text, so claiming is
 * possible only when the view model says a reward is due.
 */
@Composable
fun DailyRewardCard(state: DailyRewardState, onClaim: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground)
    ) {
        Row(modifier = Modifier.padding(16.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Daily Reward", color = textColor, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Loading and Claiming share one spinner. Success and Error show their payloads until
            // the view model moves the state on.
            when (state) {
                is DailyRewardState.Loading, is DailyRewardState.Claiming ->
                    CircularProgressIndicator(color = primaryYellow, modifier = Modifier.size(24.dp))
                is DailyRewardState.Available -> Button(
                    onClick = onClaim,
                    colors = ButtonDefaults.buttonColors(containerColor = primaryYellow, contentColor = darkBackground)
                ) { Text("Claim") }
                is DailyRewardState.Cooldown -> Text("Next reward in ${formatCountdown(state.remainingTimeMillis)}", color = hintColor)
                is DailyRewardState.Success -> Text("+$${String.format("%.2f", state.rewardAmount)} claimed!", color = Color.Green)
                is DailyRewardState.Error -> Text(state.message, color = Color.Red)
            }
        }
    }
}

/**
 * A clickable icon over a label. The whole column, padding included, is the tap target.
 */
@Composable
fun ActionItem(action: Action) {
    Column(
        modifier = Modifier.clickable(onClick = action.onClick).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // contentDescription is null because the label text below names the action.
        Icon(action.icon, contentDescription = null, tint = primaryYellow, modifier = Modifier.size(32.dp))
        // Long labels are kept to a single line and clipped.
        Text(action.label, color = textColor, fontSize = 11.sp, maxLines = 1)
    }
}

/**
 * Splits whole seconds into hours, minutes and seconds. For example, 3,725,000 ms is 3725 s, which
 * gives "01:02:05". Hours are not capped, so 90,000,000 ms prints "25:00:00".
 */
private fun formatCountdown(millis: Long): String {
    val seconds = millis / 1000
    // The format uses the default locale.
    return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
}

/** A plain share sheet carrying the user's own referral code. */
private fun shareReferralCode(context: Context, code: String) {
    // A text/plain ACTION_SEND intent, so any app that accepts shared text can receive it.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, "Join me on Trader and sign up with my referral code: $code")
    }
    // The chooser lets the user pick the target app each time, titled "Invite Friends".
    context.startActivity(Intent.createChooser(send, "Invite Friends"))
}
