package com.example.trader.ui.history

import com.example.trader.data.wallet.WithdrawRequest

/**
 * A comparator for sorting WithdrawRequest objects by their timestamp in descending order (newest first).
 */
class WithdrawRequestTimestampComparator : Comparator<WithdrawRequest> {
    override fun compare(a: WithdrawRequest, b: WithdrawRequest): Int {
        val timestampA = a.timestamp.toDate()
        val timestampB = b.timestamp.toDate()
        // The arguments are swapped so later dates sort first, and equal dates compare as 0.
        return compareValues(timestampB, timestampA)
    }
}
