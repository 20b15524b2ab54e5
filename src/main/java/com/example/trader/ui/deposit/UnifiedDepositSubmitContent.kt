/*
 * Fills the submit button's row with either a 20dp darkBackground spinner or a bold "Submit"
 * label, chosen by DepositState.isLoading.
 */
package com.example.trader.ui.deposit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.trader.ui.theme.darkBackground

@Composable
internal fun RowScope.UnifiedDepositSubmitContent(depositState: DepositState) {
    // The spinner replaces the label rather than sitting beside it, so no text shows during
    // submission; isUploadingImage is not checked here.
    if (depositState.isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = darkBackground
        )
    } else {
        Text("Submit", color = darkBackground, fontWeight = FontWeight.Bold)
    }
}
