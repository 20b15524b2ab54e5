/*
 * Bundles a label, a vector icon and a click callback into one action.
 */
package com.example.trader.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

data class Action(val label: String, val icon: ImageVector, val onClick: () -> Unit)
