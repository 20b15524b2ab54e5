/*
 * A titled help group with an icon and its question-answer items.
 */
package com.example.trader.ui.help

import androidx.compose.ui.graphics.vector.ImageVector

data class HelpSection(val title: String, val icon: ImageVector, val content: List<HelpItem>)
