/*
 * Lists the app's navigation destinations as singleton objects, each holding a fixed route string.
 * Because the parent is sealed, a when expression over Screen can be checked for exhaustiveness.
 */
package com.example.trader.ui.navigation

// Navigation destinations with their route strings
sealed class Screen(val route: String) {
    object Login : Screen("login")
    object Register : Screen("register")
    object Home : Screen("home")
    object Deposit : Screen("deposit")
    object Withdraw : Screen("withdraw")
    object Trading : Screen("trading")
    object History : Screen("history")
    object Profile : Screen("profile")
    object Help : Screen("help")
    object Notifications : Screen("notifications")
}
