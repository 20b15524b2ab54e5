/*
 * Applies one fixed dark color scheme and the shared Typography to its content and, outside edit
 * mode, colors the hosting window's status bar with the scheme's background.
 */
package com.example.trader.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val DarkColorScheme = darkColorScheme(
    primary = primaryYellow,
    onPrimary = darkBackground,

    background = darkBackground,
    onBackground = textColor,

    surface = cardBackground,
    onSurface = textColor,

)

@Composable
fun TraderTheme(
    content: @Composable () -> Unit
) {
    val colorScheme = DarkColorScheme
    val view = LocalView.current
    // Skipped in edit mode; everywhere else the view's context is cast to Activity to reach its
    // window.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            // Turning light appearance off keeps the status-bar icons light against the dark bar.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
                false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
