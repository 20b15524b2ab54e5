/*
 * Shows the transaction history with a search field and two chip rows that filter by type and by
 * status. Every edit goes to HistoryViewModel's update methods, and the list shows the view
 * model's filteredTransactions, so the filtering itself happens there, not in this file. The
 * screen observes historyState and redraws on each emission. Each transaction becomes a card with
 * its type, amount, payment method, status colour and time.
 */
package com.example.trader.ui.history

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.trader.TraderApplication
import com.example.trader.data.wallet.TransactionStatus
import com.example.trader.di.ViewModelFactory
import com.example.trader.ui.components.TraderTopBar
import com.example.trader.ui.components.TraderTextField
import com.example.trader.ui.theme.cardBackground
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.textColor
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun HistoryScreen(onNavigateBack: () -> Unit) {
    // The cast needs the application class to be TraderApplication and throws otherwise.
    val application = LocalContext.current.applicationContext as TraderApplication
    // viewModel() keeps one HistoryViewModel per ViewModelStoreOwner, so the factory is used only
    // on first creation and the state survives recomposition.
    val historyViewModel: HistoryViewModel = viewModel(
        factory = ViewModelFactory(application.container.authRepository)
    )
    val state by historyViewModel.historyState.collectAsState()

    Scaffold(
        containerColor = darkBackground,
        topBar = { TraderTopBar("History", onNavigateBack, onRefresh = { historyViewModel.refreshHistory() }) }
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).padding(16.dp).fillMaxSize()) {
            TraderTextField(value = state.searchQuery, onValueChange = { historyViewModel.updateSearchQuery(it) }, label = "Search")
            // Both chip rows reuse FilterRow. The enum's entries supply the options, and label()
            // turns each constant into text, for example DEPOSITS becomes "Type: Deposits".
            FilterRow(FilterType.entries, state.filterType, { "Type: " + it.label() }) { historyViewModel.updateFilterType(it) }
            FilterRow(StatusFilter.entries, state.statusFilter, { "Status: " + it.label() }) { historyViewModel.updateStatusFilter(it) }
            state.error?.let { Text(it, color = Color.Red) }
            when {
                // Loading wins over every other case. "No transactions" is shown when the filtered
                // list is empty, even if unfiltered transactions exist.
                state.isLoading -> CircularProgressIndicator(color = primaryYellow)
                state.filteredTransactions.isEmpty() -> Text("No transactions", color = hintColor, modifier = Modifier.padding(16.dp))
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(state.filteredTransactions) { TransactionCard(it) }
                }
            }
        }
    }
}

/**
 * Lowercases the constant name and capitalises its first letter, so WITHDRAWALS becomes
 * "Withdrawals" and ALL becomes "All".
 */
private fun Enum<*>.label() = name.lowercase().replaceFirstChar { it.uppercase() }

/**
 * Draws one chip per option and marks the chip whose option equals selected. The row scrolls
 * sideways so that long labels do not clip, and a tap hands the option back through onSelect
 * without changing anything itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> FilterRow(options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        options.forEach { option ->
            FilterChip(
                selected = option == selected,
                onClick = { onSelect(option) },
                label = { Text(label(option)) },
                colors = FilterChipDefaults.filterChipColors(
                    labelColor = textColor,
                    selectedContainerColor = primaryYellow,
                    selectedLabelColor = darkBackground
                )
            )
        }
    }
}

@Composable
private fun TransactionCard(item: TransactionItem) {
    // The when has no else branch, so it must name every TransactionStatus constant. A new status
    // fails to compile here until it gets a colour.
    val statusColor = when (item.status) {
        TransactionStatus.APPROVED -> Color.Green
        TransactionStatus.REJECTED -> Color.Red
        TransactionStatus.PENDING, TransactionStatus.PROCESSING -> primaryYellow
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row {
                Text(item.type.label(), color = textColor, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // The leading dollar sign is literal and the template formats to two decimals in
                // the default locale, so 12.5 shows as "$12.50" with that locale's decimal mark.
                Text("$${String.format("%.2f", item.amount)}", color = textColor, fontWeight = FontWeight.Bold)
            }
            Row {
                Text(item.paymentMethodName, color = hintColor, fontSize = 12.sp, modifier = Modifier.weight(1f))
                Text(item.status.label(), color = statusColor, fontSize = 12.sp)
            }
            // A new formatter is built on each composition, using a 24-hour year-month-day pattern
            // in the device locale.
            Text(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(item.timestamp), color = hintColor, fontSize = 12.sp)
        }
    }
}
