package com.example.trader.ui.history

/**
 * A comparator for sorting TransactionItem objects by their timestamp in descending order (newest first).
 */
class TransactionItemTimestampComparator : Comparator<TransactionItem> {
    override fun compare(a: TransactionItem, b: TransactionItem): Int {
        val timestampA = a.timestamp
        val timestampB = b.timestamp
        return compareValues(timestampB, timestampA)
    }
}
