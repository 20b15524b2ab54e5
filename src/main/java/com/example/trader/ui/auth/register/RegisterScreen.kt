/*
 * Shows the sign-up form, backed by a RegisterViewModel made from the shared auth repository.
 * Username, email, password, confirmation and an optional referral ID are each written straight
 * into the view model. A nullable registerState result reports the outcome. Success fires
 * onRegisterSuccess from an effect, and a failure shows its message above the button.
 */
package com.example.trader.ui.auth.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.textColor

@Composable
fun RegisterScreen(onRegisterSuccess: () -> Unit, onNavigateToLogin: () -> Unit) {
    val application = LocalContext.current.applicationContext as TraderApplication
    // Same factory as the login screen. The instance is kept per navigation entry, so typed fields
    // outlive recomposition.
    val registerViewModel: RegisterViewModel = viewModel(
        factory = ViewModelFactory(application.container.authRepository)
    )
    // Null before the first attempt, so neither the error text nor the success effect fires at
    // first.
    val registerState by registerViewModel.registerState.collectAsState()
    val isLoading by registerViewModel.isLoading.collectAsState()

    // Runs again each time the result changes. In TraderApp success clears the back stack and
    // opens Home, so Back cannot return here.
    LaunchedEffect(registerState) {
        if (registerState?.isSuccess == true) onRegisterSuccess()
    }

    Scaffold(containerColor = darkBackground) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues).padding(24.dp).fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Create Account", color = textColor, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("Join and start trading", color = hintColor, fontSize = 14.sp)
            Spacer(Modifier.height(12.dp))
            TraderTextField(value = registerViewModel.username, onValueChange = { registerViewModel.username = it }, label = "Username")
            TraderTextField(value = registerViewModel.email, onValueChange = { registerViewModel.email = it }, label = "Email")
            TraderTextField(
                value = registerViewModel.password,
                onValueChange = { registerViewModel.password = it },
                label = "Password",
                visualTransformation = PasswordVisualTransformation()
            )
            TraderTextField(
                value = registerViewModel.confirmPassword,
                onValueChange = { registerViewModel.confirmPassword = it },
                label = "Confirm Password",
                visualTransformation = PasswordVisualTransformation()
            )
            // Free text marked optional; it may be left empty.
            TraderTextField(value = registerViewModel.referralId, onValueChange = { registerViewModel.referralId = it }, label = "Referral ID (optional)")
            registerState?.exceptionOrNull()?.let { error ->
                Text(error.message ?: "Registration failed", color = Color.Red, fontSize = 14.sp)
            }
            // Disabled with a spinner while isLoading is true, so the form cannot be sent twice at
            // once.
            TraderButton(text = "Register", isLoading = isLoading, onClick = { registerViewModel.register() })
            // TraderApp wires this to popBackStack, so it returns to Login when the user came from
            // there.
            TextButton(onClick = onNavigateToLogin) {
                Text("Already have an account? Login", color = primaryYellow)
            }
        }
    }
}
