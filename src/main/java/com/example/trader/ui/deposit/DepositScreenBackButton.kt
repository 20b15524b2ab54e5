/*
 * Back arrow icon button that passes each click straight to the navigation lambda supplied by the
 * caller.
 */
package com.example.trader.ui.deposit

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun DepositScreenBackButton(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack) {
        // "Back" is the icon's content description, which accessibility services read aloud.
        Icon(Icons.Default.ArrowBack, "Back")
    }
}
