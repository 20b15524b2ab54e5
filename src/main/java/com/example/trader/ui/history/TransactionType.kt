/*
 * Marks each TransactionItem as either a deposit or a withdrawal.
 */
package com.example.trader.ui.history

enum class TransactionType { DEPOSIT, WITHDRAWAL }
