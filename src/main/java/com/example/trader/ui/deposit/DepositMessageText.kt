/*
 * Shows a deposit status message as green, medium-weight, centred text padded 16dp. It uses the
 * same padding and alignment as DepositErrorText, so either one sits the same way within a Column.
 */
package com.example.trader.ui.deposit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.DepositMessageText(message: String) {
    Text(
        text = message,
        modifier = Modifier.padding(16.dp),
        color = Color.Green,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center
    )
}
