package com.example.trader.ui.theme

import androidx.compose.ui.graphics.Color

val DarkBackground = Color(0xFF1A1A1A)

val CardBackground = Color(0xFF2A2A2A)

/**
 * Primary accent; the theme draws DarkBackground on top of it.
 */
val PrimaryYellow = Color(0xFFFDE9A8)

val TextColor = Color(0xFFFFFFFF)

val HintColor = Color(0xFF8A8A8A)

val StrokeColor = Color(0xFF5A5A5A)
