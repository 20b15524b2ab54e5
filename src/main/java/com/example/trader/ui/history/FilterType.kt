/*
 * Transaction type choices offered in the history screen's first chip row.
 */
package com.example.trader.ui.history

enum class FilterType {
    ALL, DEPOSITS, WITHDRAWALS
}
