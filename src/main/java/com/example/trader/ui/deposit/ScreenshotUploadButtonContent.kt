/*
 * Fills the screenshot upload button's row according to DepositState.isUploadingImage. While an
 * upload runs, it shows a spinner and "Uploading..."; otherwise it shows a cloud-upload icon and
 * "Upload Screenshot". Both branches use a 16dp graphic, an 8dp spacer and 14sp primaryYellow
 * text, so the button's layout stays much the same when it switches.
 */
package com.example.trader.ui.deposit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.trader.ui.theme.primaryYellow

@Composable
internal fun RowScope.ScreenshotUploadButtonContent(depositState: DepositState) {
    // Only isUploadingImage decides what is drawn here; isLoading and the other fields are not
    // read.
    if (depositState.isUploadingImage) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = primaryYellow
        )
        // The RowScope receiver lays the graphic, spacer and label out left to right.
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Uploading...",
            color = primaryYellow,
            fontSize = 14.sp
        )
    } else {
        Icon(
            imageVector = Icons.Default.CloudUpload,
            contentDescription = "Upload",
            modifier = Modifier.size(16.dp),
            tint = primaryYellow
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Upload Screenshot",
            color = primaryYellow,
            fontSize = 14.sp
        )
    }
}
