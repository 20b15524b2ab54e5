package com.example.trader.ui.theme

import androidx.compose.ui.graphics.Color

val darkBackground = Color(0xFF1A1A1A)

val cardBackground = Color(0xFF2A2A2A)

/**
 * Primary accent; the theme draws darkBackground on top of it.
 */
val primaryYellow = Color(0xFFFDE9A8)

val textColor = Color(0xFFFFFFFF)

val hintColor = Color(0xFF8A8A8A)

val strokeColor = Color(0xFF5A5A5A)
