/*
 * Builds the app's single navigation graph and maps every Screen route to its screen composable.
 * It reads the shared container from the application object and picks Home or Login as the start
 * route, depending on whether Firebase reports a signed-in user. The inner screens all share one
 * back callback that pops a single entry. Login, register and logout go through startOver, which
 * wipes the back stack so Back cannot cross a sign-in boundary. The optional notification helper
 * is handed on only to the profile screen.
 */
package com.example.trader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.trader.ui.auth.login.LoginScreen
import com.example.trader.ui.auth.register.RegisterScreen
import com.example.trader.ui.deposit.DepositScreen
import com.example.trader.ui.help.HelpScreen
import com.example.trader.ui.history.HistoryScreen
import com.example.trader.ui.home.HomeScreen
import com.example.trader.ui.navigation.Screen
import com.example.trader.ui.notifications.NotificationsScreen
import com.example.trader.ui.profile.ProfileScreen
import com.example.trader.ui.theme.TraderTheme
import com.example.trader.ui.trading.TradingScreen
import com.example.trader.ui.withdraw.WithdrawScreen
import com.example.trader.utils.NotificationPermissionHelper

/**
 * Every Screen route in one NavHost: it starts at Home when someone is signed in, else at Login.
 */
@Composable
fun TraderApp(notificationHelper: NotificationPermissionHelper? = null) {
    // Requires the application object to be TraderApplication, or this cast throws
    // ClassCastException.
    val container = (LocalContext.current.applicationContext as TraderApplication).container
    val navController = rememberNavController()
    // Computed once and kept by remember, so a later sign-in or sign-out does not change the start
    // route; those moves go through startOver instead.
    val startDestination = remember {
        if (container.authRepository.getCurrentUser() != null) Screen.Home.route else Screen.Login.route
    }
    // One shared lambda for every inner screen: popBackStack drops the top entry, e.g. from
    // Deposit back to Home.
    val back: () -> Unit = { navController.popBackStack() }

    TraderTheme {
        NavHost(navController = navController, startDestination = startDestination) {
            composable(Screen.Login.route) {
                LoginScreen(
                    onLoginSuccess = { navController.startOver(Screen.Home.route) },
                    onNavigateToRegister = { navController.navigate(Screen.Register.route) }
                )
            }
            composable(Screen.Register.route) {
                RegisterScreen(
                    onRegisterSuccess = { navController.startOver(Screen.Home.route) },
                    onNavigateToLogin = back
                )
            }
            composable(Screen.Home.route) {
                HomeScreen(onNavigate = { screen -> navController.navigate(screen.route) })
            }
            composable(Screen.Deposit.route) { DepositScreen(onNavigateBack = back) }
            composable(Screen.Withdraw.route) { WithdrawScreen(onNavigateBack = back) }
            composable(Screen.Trading.route) { TradingScreen(onNavigateBack = back) }
            composable(Screen.History.route) { HistoryScreen(onNavigateBack = back) }
            composable(Screen.Profile.route) {
                ProfileScreen(
                    notificationHelper = notificationHelper,
                    onNavigateBack = back,
                    onLogout = { navController.startOver(Screen.Login.route) }
                )
            }
            composable(Screen.Help.route) { HelpScreen(onNavigateBack = back) }
            composable(Screen.Notifications.route) { NotificationsScreen(onNavigateBack = back) }
        }
    }
}

/** Opens [route] with nothing left behind it to go back to. */
private fun NavHostController.startOver(route: String) {
    // popUpTo the graph's own id with inclusive removes every entry, start destination included,
    // before route is pushed. After logout from Profile the stack holds only Login, so Back leaves
    // the app.
    navigate(route) {
        popUpTo(graph.id) { inclusive = true }
    }
}
