package com.example.trader.ui.history

/**
 * A comparator for sorting TransactionItem objects by their timestamp in descending order (newest first).
 */
class TransactionItemTimestampComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // A T that is not a TransactionItem throws ClassCastException here, since T is unchecked.
        val timestampA = (a as TransactionItem).timestamp
        val timestampB = (b as TransactionItem).timestamp
        return compareValues(timestampB, timestampA)
    }
}
