/*
 * Loads the signed-in user's deposit and withdrawal requests from Firestore, merges them into one
 * newest-first list of TransactionItem, and publishes it with a filtered view through a single
 * StateFlow of HistoryState. Loading runs at construction and again on refreshHistory: it marks
 * the state loading, queries deposits and then withdrawals, and stores either the merged list or
 * an error message. The three update methods each change one filter field and then rebuild
 * filteredTransactions from the stored full list, so the type, status and search filters always
 * apply together. Every state change goes through copy on the one MutableStateFlow.
 */
package com.example.trader.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.trader.data.auth.AuthRepository
import com.example.trader.data.wallet.DepositRequest
import com.example.trader.data.wallet.TransactionStatus
import com.example.trader.data.wallet.WithdrawRequest
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The repository is used only to read the current user, whose uid selects the Firestore documents
 * on each fetch run.
 */
class HistoryViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * One state object carries both the full merged list and the filtered list, and the UI
     * observes it through the read-only historyState below.
     */
    private val _historyState = MutableStateFlow(HistoryState())
    val historyState: StateFlow<HistoryState> = _historyState

    /**
     * Both queries use this default instance, reading the requests subcollections under
     * admin/deposits and admin/withdraws.
     */
    private val firestore = FirebaseFirestore.getInstance()

    init {
        fetchTransactionHistory()
    }

    private fun fetchTransactionHistory() {
        viewModelScope.launch {
            // The old error is cleared but the old transactions stay, so during a refresh the
            // previous list is still shown while isLoading is true.
            _historyState.value = _historyState.value.copy(isLoading = true, error = null)

            try {
                val currentUser = authRepository.getCurrentUser()
                if (currentUser == null) {
                    _historyState.value = _historyState.value.copy(
                        error = "No authenticated user found",
                        isLoading = false
                    )
                    // Leaving here keeps whatever transactions were already in the state and skips
                    // both queries.
                    return@launch
                }

                println("Fetching transactions for userId: ${currentUser.uid}")

                val userId = currentUser.uid

                // Fetch deposits and withdrawals
                val deposits = fetchDeposits(userId)
                // The queries run one after the other, so if the deposit query throws, the
                // withdrawal query is never made and control goes straight to the catch.
                val withdrawals = fetchWithdrawals(userId)

                println("Found ${deposits.size} deposits and ${withdrawals.size} withdrawals")

                // Combine and sort by timestamp (newest first)
                val allTransactions = mutableListOf<TransactionItem>()

                // Add deposits
                deposits.forEach { deposit ->
                    allTransactions.add(
                        TransactionItem(
                            id = deposit.id,
                            type = TransactionType.DEPOSIT,
                            amount = deposit.amount,
                            paymentMethodName = deposit.paymentMethodName,
                            status = deposit.status,
                            timestamp = deposit.timestamp.toDate(),
                            accountNumber = deposit.accountNumber,
                            accountHolderName = deposit.accountHolderName,
                            tid = deposit.tid,
                            notes = deposit.notes,
                            screenshotUrl = deposit.screenshotUrl
                        )
                    )
                }

                // Add withdrawals
                withdrawals.forEach { withdrawal ->
                    allTransactions.add(
                        TransactionItem(
                            id = withdrawal.id,
                            type = TransactionType.WITHDRAWAL,
                            amount = withdrawal.amount,
                            paymentMethodName = withdrawal.paymentMethodName,
                            status = withdrawal.status,
                            timestamp = withdrawal.timestamp.toDate(),
                            accountNumber = withdrawal.accountNumber,
                            accountHolderName = withdrawal.accountHolderName,
                            notes = withdrawal.notes
                        )
                    )
                }

                // Sort by timestamp (newest first)
                allTransactions.sortByDescending { it.timestamp }

                // The full, newest-first list is stored, then applyFilters derives the shown list
                // from it with the filters already in the state, so a refresh keeps them.
                _historyState.value = _historyState.value.copy(
                    transactions = allTransactions,
                    isLoading = false
                )
                applyFilters()

            } catch (e: Exception) {
                // This catch also sees the query errors that the two fetch helpers rethrow. The
                // previous transactions are kept.
                _historyState.value = _historyState.value.copy(
                    error = "Failed to fetch transaction history: ${e.message}",
                    isLoading = false
                )
            }
        }
    }

    /**
     * A query failure is printed and rethrown, so a failed fetch shows as an error in the state,
     * not as an empty history.
     */
    private suspend fun fetchDeposits(userId: String): List<DepositRequest> {
        // The outer try only logs and rethrows a query failure, while mapping failures for single
        // documents are handled inside and never reach it.
        return try {
            // Fetch for specific user
            val querySnapshot = firestore.collection("admin").document("deposits").collection("requests")
                .whereEqualTo("userId", userId)
                .get()
                .await()

            println("Deposit documents for user $userId: ${querySnapshot.size()}")

            // A document that fails to convert is dropped rather than failing the whole fetch, so
            // five matching documents with one malformed one give four deposits.
            val deposits = querySnapshot.documents.mapNotNull { document ->
                try {
                    println("Processing deposit document: ${document.id}")
                    val depositRequest = document.toObject(DepositRequest::class.java)
                    // The id is overwritten with the Firestore document key, so each item carries
                    // that key whatever id field the stored data holds.
                    depositRequest?.copy(id = document.id)
                } catch (e: Exception) {
                    println("Failed to map deposit document: ${document.id}, data: ${document.data}")
                    null // Skip the invalid document
                }
            }

            // Sort locally by timestamp (newest first)
            deposits.sortedByDescending { it.timestamp.toDate() }

        } catch (e: Exception) {
            println("Error fetching deposits: ${e.message}")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Failures are rethrown, the same as for deposits.
     */
    private suspend fun fetchWithdrawals(userId: String): List<WithdrawRequest> {
        return try {
            // The path segment here is withdraws, which differs from the deposits path only in
            // that name.
            val querySnapshot = firestore.collection("admin").document("withdraws").collection("requests")
                .whereEqualTo("userId", userId)
                .get()
                .await()

            // Conversion works as for deposits: a document that throws, or that toObject turns
            // into null, is left out of the list.
            val withdrawals = querySnapshot.documents.mapNotNull { document ->
                try {
                    val withdrawRequest = document.toObject(WithdrawRequest::class.java)
                    withdrawRequest?.copy(id = document.id)
                } catch (e: Exception) {
                    println("Failed to map withdrawal document: ${document.id}, data: ${document.data}")
                    null // Skip the invalid document
                }
            }

            println("Found ${withdrawals.size} withdrawals for user $userId")

            // Sort locally by timestamp (newest first)
            withdrawals.sortedByDescending { it.timestamp.toDate() }

        } catch (e: Exception) {
            println("Error fetching withdrawals: ${e.message}")
            throw e
        }
    }

    /**
     * Each update writes its field first, so applyFilters, which reads the state again, sees the
     * new value together with the other filters already set.
     */
    fun updateSearchQuery(query: String) {
        _historyState.value = _historyState.value.copy(searchQuery = query)
        applyFilters()
    }

    fun updateFilterType(filterType: FilterType) {
        _historyState.value = _historyState.value.copy(filterType = filterType)
        applyFilters()
    }

    fun updateStatusFilter(statusFilter: StatusFilter) {
        _historyState.value = _historyState.value.copy(statusFilter = statusFilter)
        applyFilters()
    }

    /**
     * Reads the state once, filters the full transactions list in type, status, search order, and
     * replaces only filteredTransactions, so the full list is never narrowed.
     */
    private fun applyFilters() {
        val currentState = _historyState.value
        var filtered = currentState.transactions

        // Apply type filter
        if (currentState.filterType != FilterType.ALL) {
            // When the type is DEPOSITS or WITHDRAWALS only matching items are kept, and any other
            // FilterType value keeps every item.
            filtered = filtered.filter { transaction ->
                when (currentState.filterType) {
                    FilterType.DEPOSITS -> transaction.type == TransactionType.DEPOSIT
                    FilterType.WITHDRAWALS -> transaction.type == TransactionType.WITHDRAWAL
                    else -> true
                }
            }
        }

        // Apply status filter
        if (currentState.statusFilter != StatusFilter.ALL) {
            // Each named status keeps only items with the equal TransactionStatus, and any other
            // StatusFilter value keeps every item.
            filtered = filtered.filter { transaction ->
                when (currentState.statusFilter) {
                    StatusFilter.PENDING -> transaction.status == TransactionStatus.PENDING
                    StatusFilter.APPROVED -> transaction.status == TransactionStatus.APPROVED
                    StatusFilter.REJECTED -> transaction.status == TransactionStatus.REJECTED
                    StatusFilter.PROCESSING -> transaction.status == TransactionStatus.PROCESSING
                    else -> true
                }
            }
        }

        // Apply search filter
        if (currentState.searchQuery.isNotBlank()) {
            // An item matches if any field contains the query. Text fields ignore case, null
            // optional fields never match, and amount is matched on its toString form with case
            // kept, so a query of 500 matches an amount whose text is 1500.0. A query of only
            // spaces counts as blank and skips this step.
            filtered = filtered.filter { transaction ->
                transaction.paymentMethodName.contains(currentState.searchQuery, ignoreCase = true) ||
                        transaction.amount.toString().contains(currentState.searchQuery) ||
                        transaction.accountNumber?.contains(currentState.searchQuery, ignoreCase = true) == true ||
                        transaction.accountHolderName?.contains(currentState.searchQuery, ignoreCase = true) == true ||
                        transaction.tid?.contains(currentState.searchQuery, ignoreCase = true) == true ||
                        transaction.notes?.contains(currentState.searchQuery, ignoreCase = true) == true
            }
        }

        // The copy is built from the state read at the top, which already holds the new filter
        // value written just before this call.
        _historyState.value = currentState.copy(filteredTransactions = filtered)
    }

    /**
     * Starts another full fetch run in viewModelScope, with the same loading, error and filter
     * handling as the run started at construction.
     */
    fun refreshHistory() {
        fetchTransactionHistory()
    }
}
