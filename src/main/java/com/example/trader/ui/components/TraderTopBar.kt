/*
 * A shared top app bar for inner screens, with a light title and icons on the dark background.
 */
package com.example.trader.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.textColor

/** The top bar of the inner screens: title, back arrow, and a refresh button when given one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TraderTopBar(title: String, onNavigateBack: () -> Unit, onRefresh: (() -> Unit)? = null) {
    // TopAppBar needs the experimental opt-in above. The back arrow always shows and calls
    // onNavigateBack, and the auto-mirrored icon flips in right-to-left layouts.
    TopAppBar(
        title = { Text(title, color = textColor, fontWeight = FontWeight.Bold) },
        navigationIcon = {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textColor)
            }
        },
        actions = {
            if (onRefresh != null) {
                // Drawn only when a refresh callback is passed; with the default null the actions
                // slot stays empty.
                IconButton(onClick = onRefresh) {
                    Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = textColor)
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = darkBackground)
    )
}
