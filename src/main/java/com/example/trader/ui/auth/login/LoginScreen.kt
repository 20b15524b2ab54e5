/*
 * Shows the email and password login form and a password reset dialog, both driven by one
 * LoginViewModel built from the shared auth repository. Text fields write straight into the view
 * model's properties. Login and reset results come back as nullable Result state flows that the UI
 * collects. A successful login triggers onLoginSuccess from an effect, not from the button itself.
 * Closing the reset dialog also clears the reset result in the view model.
 */
package com.example.trader.ui.auth.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.trader.TraderApplication
import com.example.trader.di.ViewModelFactory
import com.example.trader.ui.components.TraderButton
import com.example.trader.ui.components.TraderTextField
import com.example.trader.ui.theme.cardBackground
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.textColor

@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onNavigateToRegister: () -> Unit) {
    val application = LocalContext.current.applicationContext as TraderApplication
    // viewModel with this factory keeps one instance per navigation entry, so typed text and login
    // state outlive recomposition.
    val loginViewModel: LoginViewModel = viewModel(
        factory = ViewModelFactory(application.container.authRepository)
    )
    // Null until a login attempt finishes; a failure shows its message below, and a success
    // navigates.
    val loginState by loginViewModel.loginState.collectAsState()
    val isLoading by loginViewModel.isLoading.collectAsState()
    // Plain remember, so the dialog's open flag is not restored after the activity is recreated.
    var showResetDialog by remember { mutableStateOf(false) }

    // Keyed on the state, so it runs again whenever a new result arrives. In TraderApp the success
    // callback clears the stack and opens Home.
    LaunchedEffect(loginState) {
        if (loginState?.isSuccess == true) onLoginSuccess()
    }

    Scaffold(containerColor = darkBackground) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues).padding(24.dp).fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Welcome Back", color = textColor, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("Log in to continue trading", color = hintColor, fontSize = 14.sp)
            Spacer(Modifier.height(32.dp))
            // Values are kept on the view model rather than in local state, so they outlive
            // recomposition of this screen.
            TraderTextField(value = loginViewModel.email, onValueChange = { loginViewModel.email = it }, label = "Email")
            Spacer(Modifier.height(16.dp))
            TraderTextField(
                value = loginViewModel.password,
                onValueChange = { loginViewModel.password = it },
                label = "Password",
                visualTransformation = PasswordVisualTransformation()
            )
            TextButton(onClick = { showResetDialog = true }, modifier = Modifier.align(Alignment.End)) {
                Text("Forgot Password?", color = primaryYellow)
            }
            // A failed result shows its message, or "Login failed" when it has none.
            loginState?.exceptionOrNull()?.let { error ->
                Text(error.message ?: "Login failed", color = Color.Red, fontSize = 14.sp)
                Spacer(Modifier.height(8.dp))
            }
            // TraderButton disables itself and shows a spinner while isLoading is true.
            TraderButton(text = "Login", isLoading = isLoading, onClick = { loginViewModel.login() })
            Spacer(Modifier.height(16.dp))
            TextButton(onClick = onNavigateToRegister) {
                Text("Don't have an account? Register", color = primaryYellow)
            }
        }
    }

    if (showResetDialog) {
        // Dismissing clears the reset result too, so reopening the dialog does not show the
        // previous success or error.
        PasswordResetDialog(loginViewModel) {
            showResetDialog = false
            loginViewModel.clearPasswordResetState()
        }
    }
}

@Composable
private fun PasswordResetDialog(loginViewModel: LoginViewModel, onDismiss: () -> Unit) {
    // The reset result and its loading flag are separate from the login ones, so a reset never
    // disturbs the login form.
    val resetState by loginViewModel.passwordResetState.collectAsState()
    val isLoading by loginViewModel.isPasswordResetLoading.collectAsState()
    // Send is disabled while a reset is loading; Close and tapping outside both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = cardBackground,
        title = { Text("Reset Password", color = textColor) },
        text = {
            Column {
                TraderTextField(value = loginViewModel.resetEmail, onValueChange = { loginViewModel.resetEmail = it }, label = "Reset email")
                Spacer(Modifier.height(8.dp))
                // Loading wins over any earlier result; a null result shows nothing below the
                // field.
                when {
                    isLoading -> CircularProgressIndicator(color = primaryYellow, modifier = Modifier.size(24.dp))
                    resetState?.isSuccess == true -> Text("Password reset email sent. Check your inbox.", color = Color.Green)
                    resetState?.isFailure == true -> Text(resetState?.exceptionOrNull()?.message ?: "Reset failed", color = Color.Red)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { loginViewModel.sendPasswordReset() }, enabled = !isLoading) {
                Text("Send", color = primaryYellow)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Close", color = hintColor) }
        }
    )
}
