/*
 * Wraps the Material 3 TextField in the app's styling: full width, 12 dp rounded corners and theme
 * colors. The yellow accent shows focus on the cursor and indicator line, and the card background
 * fills the container in focused, unfocused and disabled states alike.
 */
package com.example.trader.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.trader.ui.theme.cardBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.strokeColor
import com.example.trader.ui.theme.textColor

/**
 * The caller owns the text: value and onValueChange pass straight through. Supplying a masking
 * VisualTransformation hides the typed characters, and a null leadingIcon leaves the icon slot
 * empty.
 */
@Composable
fun TraderTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leadingIcon: @Composable (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    // The caller's modifier comes first and fillMaxWidth is appended to it, so the field stretches
    // to the available width whatever modifier is passed.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label, color = hintColor) },
        leadingIcon = leadingIcon,
        visualTransformation = visualTransformation,
        shape = RoundedCornerShape(12.dp),
        colors = TextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            focusedContainerColor = cardBackground,
            unfocusedContainerColor = cardBackground,
            disabledContainerColor = cardBackground,
            cursorColor = primaryYellow,
            focusedIndicatorColor = primaryYellow,
            unfocusedIndicatorColor = strokeColor,
            focusedLabelColor = primaryYellow,
            unfocusedLabelColor = hintColor
        )
    )
}
