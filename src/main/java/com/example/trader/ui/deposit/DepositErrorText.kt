/*
 * Shows a deposit error string as red, centred text padded 16dp on every side; the ColumnScope
 * receiver means it can only be called from inside a Column.
 */
package com.example.trader.ui.deposit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.DepositErrorText(error: String) {
    Text(
        text = error,
        modifier = Modifier.padding(16.dp),
        color = Color.Red,
        textAlign = TextAlign.Center
    )
}
