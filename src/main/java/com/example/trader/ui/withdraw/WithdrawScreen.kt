/*
 * Withdrawal screen built on WithdrawViewModel. It shows the user's balance and withdrawable
 * amount, then the withdrawal form or a success notice. The view model exposes three flows: user
 * data, form state and the crypto payment method. Each is collected as Compose state, so any
 * change recomposes the screen. Every user action is a callback that calls a view model method.
 * The form, the confirmation dialog and the save-details row only render what the form state flags
 * say.
 */
package com.example.trader.ui.withdraw

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.trader.TraderApplication
import com.example.trader.data.wallet.PaymentMethod
import com.example.trader.di.ViewModelFactory
import com.example.trader.ui.components.TraderTopBar
import com.example.trader.ui.components.TraderButton
import com.example.trader.ui.components.TraderTextField
import com.example.trader.ui.home.UserDataState
import com.example.trader.ui.theme.cardBackground
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.textColor
import com.example.trader.ui.trading.TradingBalanceCard

@Composable
fun WithdrawScreen(onNavigateBack: () -> Unit) {
    // The cast throws if the application class is not TraderApplication; the view model needs its
    // container's auth repository.
    val application = LocalContext.current.applicationContext as TraderApplication
    // viewModel() returns the same instance across recompositions for this owner, so the factory
    // only runs the first time.
    val withdrawViewModel: WithdrawViewModel = viewModel(
        factory = ViewModelFactory(application.container.authRepository)
    )
    // Each collectAsState turns a view model flow into state that recomposes this screen when it
    // changes.
    val userState by withdrawViewModel.userState.collectAsState()
    val state by withdrawViewModel.withdrawState.collectAsState()
    val method by withdrawViewModel.cryptoPaymentMethod.collectAsState()

    Scaffold(
        containerColor = darkBackground,
        topBar = { TraderTopBar("Withdraw", onNavigateBack) }
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues).padding(16.dp).fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            TradingBalanceCard(userState)
            (userState as? UserDataState.Success)?.let {
                // The first $ is printed literally and the second starts the template, so a
                // withdrawableAmount of 12.5 shows as "Withdrawable: $12.50". The line is absent
                // until user data reaches Success.
                Text("Withdrawable: $${String.format("%.2f", it.user.withdrawableAmount)}", color = textColor)
            }
            // method is a delegated property, so Kotlin cannot smart-cast it after the null check
            // below. Copying it to a local val lets the else branch pass it as a non-null
            // PaymentMethod.
            val cryptoMethod = method
            // The branches are checked in order: a spinner while no crypto method has loaded, even
            // if a success flag is set, then the success notice, then the form.
            when {
                cryptoMethod == null -> CircularProgressIndicator(color = primaryYellow)
                state.isSuccess -> {
                    Text("Withdrawal request submitted. It will be processed shortly.", color = Color.Green)
                    // resetSuccess is what takes the screen from the success notice back to the
                    // form.
                    TextButton(onClick = { withdrawViewModel.resetSuccess() }) { Text("New withdrawal", color = primaryYellow) }
                }
                else -> WithdrawForm(withdrawViewModel, state, cryptoMethod)
            }
        }
    }
}

/**
 * Connects the shared form content and the save-details controls to the view model.
 */
@Composable
private fun WithdrawForm(withdrawViewModel: WithdrawViewModel, state: WithdrawState, cryptoMethod: PaymentMethod) {
    // onMethodSelect is not passed here, so it keeps its empty default and tapping the method card
    // does nothing on this screen.
    withdrawScreenContent(
        state,
        cryptoMethod,
        onAmountChange = { withdrawViewModel.updateAmount(it) },
        onAddressChange = { withdrawViewModel.updateCustomerAddress(it) },
        onConfirm = { withdrawViewModel.confirmWithdrawal() },
        onDismiss = { withdrawViewModel.hideConfirmationDialog() }
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The checkbox only reports its new value to the view model; it is drawn from
        // state.saveDetails, so it does not flip until the state changes.
        Checkbox(
            checked = state.saveDetails,
            onCheckedChange = { withdrawViewModel.updateSaveDetails(it) },
            colors = CheckboxDefaults.colors(checkedColor = primaryYellow, checkmarkColor = darkBackground)
        )
        Text("Save details", color = textColor, modifier = Modifier.weight(1f))
        // While a save is in progress, a small spinner takes the place of the Save address button,
        // so a second save cannot be started from here.
        if (state.isSaving) {
            CircularProgressIndicator(color = primaryYellow, modifier = Modifier.size(20.dp))
        } else {
            TextButton(onClick = { withdrawViewModel.saveDetailsManually() }) { Text("Save address", color = primaryYellow) }
        }
    }
    // Both messages are driven only by state fields: the success text by showSaveSuccess, and the
    // red error by a non-null errorMessage.
    if (state.showSaveSuccess) Text("Details saved", color = Color.Green)
    state.errorMessage?.let { Text(it, color = Color.Red) }
    // state.isLoading is handed to the button while a request is running.
    TraderButton(text = "Submit Withdrawal", isLoading = state.isLoading, onClick = { withdrawViewModel.submitWithdrawRequest() })
}

/**
 * The withdrawal form for one crypto method, and its confirmation dialog while the state asks
 * for it.
 */
@Composable
fun withdrawScreenContent(
    state: WithdrawState,
    method: PaymentMethod,
    onAmountChange: (String) -> Unit,
    onMethodSelect: (PaymentMethod) -> Unit = {},
    onAddressChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // The card reports the shown method to onMethodSelect when tapped; callers that pass nothing
    // get no effect.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onMethodSelect(method) },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(method.name, color = textColor, fontWeight = FontWeight.Bold)
            // The currency comes from the view model's companion constant and the network from the
            // payment method, for example "USDT (TRC20)".
            Text("${WithdrawViewModel.DEFAULT_CURRENCY} (${method.network})", color = hintColor, fontSize = 12.sp)
        }
    }
    // The field shows state.amount as typed; its edits go to onAmountChange, not straight into
    // state.
    TraderTextField(value = state.amount, onValueChange = onAmountChange, label = "Amount (USDT)")
    // When receivableAmount is null the line is left out; a value of 95.0 shows as "You will
    // receive: $95.00".
    state.receivableAmount?.let {
        Text("You will receive: $${String.format("%.2f", it)}", color = hintColor, fontSize = 14.sp)
    }
    TraderTextField(value = state.customerAddress, onValueChange = onAddressChange, label = "USDT address")

    // The dialog exists only while showConfirmationDialog is true. The outside tap, the back press
    // and the Cancel button all go to onDismiss; only Confirm goes to onConfirm.
    if (state.showConfirmationDialog) {
        AlertDialog(
            onDismissRequest = onDismiss,
            containerColor = cardBackground,
            title = { Text("Confirm Withdrawal", color = textColor) },
            text = {
                Text(
                    "Withdraw ${state.amount} USDT (${method.network}) to ${state.customerAddress}?",
                    color = textColor
                )
            },
            confirmButton = { TextButton(onClick = onConfirm) { Text("Confirm", color = primaryYellow) } },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = hintColor) } }
        )
    }
}
