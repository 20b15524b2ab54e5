/*
 * Five filter choices: ALL, plus four specific status values to match.
 */
package com.example.trader.ui.history

enum class StatusFilter {
    ALL, PENDING, APPROVED, REJECTED, PROCESSING
}
