/*
 * A form submit button that blocks taps while its action is running.
 */
package com.example.trader.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.primaryYellow

/** The full-width yellow button of the app's forms; a spinner replaces its label while loading. */
@Composable
fun TraderButton(text: String, isLoading: Boolean, onClick: () -> Unit) {
    // Disabling while loading stops repeated taps from starting a second request. The 52 dp height
    // matches the deposit submit button.
    Button(
        onClick = onClick,
        enabled = !isLoading,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        colors = ButtonDefaults.buttonColors(containerColor = primaryYellow, contentColor = darkBackground)
    ) {
        if (isLoading) {
            // The spinner takes the content color so it shows on the yellow fill, and 20 dp keeps
            // it well inside the 52 dp height.
            CircularProgressIndicator(color = darkBackground, modifier = Modifier.size(20.dp))
        } else {
            Text(text, fontWeight = FontWeight.Bold)
        }
    }
}
