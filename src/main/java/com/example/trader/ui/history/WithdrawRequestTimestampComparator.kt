package com.example.trader.ui.history

import com.example.trader.data.wallet.WithdrawRequest

/**
 * A comparator for sorting WithdrawRequest objects by their timestamp in descending order (newest first).
 */
class WithdrawRequestTimestampComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val timestampA = (a as WithdrawRequest).timestamp.toDate()
        val timestampB = (b as WithdrawRequest).timestamp.toDate()
        // The arguments are swapped so later dates sort first, and equal dates compare as 0.
        return compareValues(timestampB, timestampA)
    }
}
