/*
 * UI state for history, holding both the full and the filtered lists; the defaults describe an
 * idle screen with no filters.
 */
package com.example.trader.ui.history

data class HistoryState(
    val transactions: List<TransactionItem> = emptyList(),
    val filteredTransactions: List<TransactionItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val searchQuery: String = "",
    val filterType: FilterType = FilterType.ALL,
    val statusFilter: StatusFilter = StatusFilter.ALL
)
