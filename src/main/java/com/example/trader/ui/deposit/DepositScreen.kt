/*
 * Runs the deposit flow for a DepositViewModel built from the shared auth repository. The user
 * picks a payment method, sees its network and deposit address, and fills in the amount and sender
 * details. They then attach and upload a screenshot and submit. Everything is drawn from one
 * collected depositState plus a separate paymentMethods list. On each recomposition the screen
 * shows one of three stages: success first, then the method list if none is selected, else the
 * form.
 */
package com.example.trader.ui.deposit

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.trader.TraderApplication
import com.example.trader.data.wallet.PaymentMethod
import com.example.trader.di.ViewModelFactory
import com.example.trader.ui.components.TraderTextField
import com.example.trader.ui.theme.cardBackground
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.textColor

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DepositScreen(onNavigateBack: () -> Unit) {
    val application = LocalContext.current.applicationContext as TraderApplication
    // viewModel with this factory keeps one instance per navigation entry, so a half-filled form
    // outlives recomposition.
    val depositViewModel: DepositViewModel = viewModel(
        factory = ViewModelFactory(application.container.authRepository)
    )
    val depositState by depositViewModel.depositState.collectAsState()
    val paymentMethods by depositViewModel.paymentMethods.collectAsState()

    Scaffold(
        containerColor = darkBackground,
        topBar = {
            TopAppBar(
                title = { Text("Deposit", color = textColor, fontWeight = FontWeight.Bold) },
                navigationIcon = { DepositScreenBackButton(onNavigateBack) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = darkBackground,
                    navigationIconContentColor = textColor
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues).padding(16.dp).fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Read once per recomposition so the else branch can use it as a smart-cast non-null
            // value.
            val method = depositState.selectedPaymentMethod
            // Order matters: success shows first even while a method is still selected. Only then
            // does a missing method bring up the list, e.g. after resetPaymentMethodSelection.
            when {
                depositState.isSuccess -> {
                    depositState.successMessage?.let { DepositMessageText(it) }
                    // Starts another deposit by calling resetSuccess; which stage follows depends
                    // on the state it leaves behind.
                    Button(
                        onClick = { depositViewModel.resetSuccess() },
                        colors = ButtonDefaults.buttonColors(containerColor = primaryYellow, contentColor = darkBackground)
                    ) { Text("New Deposit") }
                }
                method == null -> {
                    Text("Choose a payment method", color = textColor, fontWeight = FontWeight.Bold)
                    // Each card selects its own method; an empty list shows only the heading.
                    paymentMethods.forEach { PaymentMethodCard(it) { depositViewModel.selectPaymentMethod(it) } }
                }
                else -> {
                    // The chosen method is shown again with a no-op click, so tapping it does
                    // nothing; changing it goes through the button below.
                    PaymentMethodCard(method) {}
                    Text("Network: ${method.network}", color = textColor)
                    Text("Deposit address: ${method.depositAddress}", color = textColor)
                    // Shown only when the method has an account holder name.
                    method.accountHolderName?.let { Text("Account holder: $it", color = textColor) }
                    TextButton(onClick = { depositViewModel.resetPaymentMethodSelection() }) {
                        Text("Change payment method", color = primaryYellow)
                    }
                    DepositForm(depositViewModel, depositState)
                    // Error and success messages are independent, so both can show at once.
                    depositState.errorMessage?.let { DepositErrorText(it) }
                    depositState.successMessage?.let { DepositMessageText(it) }
                }
            }
        }
    }
}

@Composable
private fun PaymentMethodCard(method: PaymentMethod, onClick: () -> Unit) {
    val context = LocalContext.current
    // Looks the logo up by the drawable name held in logoRes; getIdentifier returns 0 when no
    // drawable has that name.
    val logo = context.resources.getIdentifier(method.logoRes, "drawable", context.packageName)
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // With no matching drawable the card shows text only, with no leading gap.
            if (logo != 0) {
                Image(painterResource(logo), contentDescription = "${method.name} logo", modifier = Modifier.size(40.dp))
                Spacer(Modifier.width(12.dp))
            }
            Column {
                Text(method.name, color = textColor, fontWeight = FontWeight.Bold)
                // Min and max are printed as the values stand, with no formatting.
                Text("Min ${method.minAmount} · Max ${method.maxAmount}", color = hintColor, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun DepositForm(depositViewModel: DepositViewModel, depositState: DepositState) {
    val context = LocalContext.current
    // GetContent hands back null when the user cancels the picker, and that case leaves the
    // current screenshot as it was.
    val pickScreenshot = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) depositViewModel.updateScreenshotUri(uri)
    }
    // The amount stays a raw string here; the screen does no parsing.
    TraderTextField(value = depositState.amount, onValueChange = { depositViewModel.updateAmount(it) }, label = "Amount")
    TraderTextField(value = depositState.senderName, onValueChange = { depositViewModel.updateSenderName(it) }, label = "Sender name")
    TraderTextField(
        value = depositState.senderNumber,
        onValueChange = { depositViewModel.updateSenderNumber(it) },
        label = "Sender account/phone number"
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = depositState.saveDetails,
            onCheckedChange = { depositViewModel.updateSaveDetails(it) },
            colors = CheckboxDefaults.colors(checkedColor = primaryYellow, checkmarkColor = darkBackground)
        )
        Text("Save details", color = textColor)
    }
    TextButton(onClick = { pickScreenshot.launch("image/*") }) {
        Text(if (depositState.screenshotUri == null) "Choose Screenshot" else "Screenshot chosen: change", color = primaryYellow)
    }
    // Upload needs a chosen screenshot and is blocked while an upload runs; the context is passed
    // on to the view model.
    OutlinedButton(
        onClick = { depositViewModel.uploadScreenshot(context) },
        enabled = depositState.screenshotUri != null && !depositState.isUploadingImage,
        modifier = Modifier.fillMaxWidth()
    ) {
        ScreenshotUploadButtonContent(depositState)
    }
    Spacer(Modifier.height(4.dp))
    // Submit is blocked only by isLoading; the screen itself does not require an upload first.
    Button(
        onClick = { depositViewModel.submitDepositRequest() },
        enabled = !depositState.isLoading,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        colors = ButtonDefaults.buttonColors(containerColor = primaryYellow)
    ) {
        UnifiedDepositSubmitContent(depositState)
    }
}
