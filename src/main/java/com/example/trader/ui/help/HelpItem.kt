/*
 * A question and its answer, shown under a help section.
 */
package com.example.trader.ui.help

data class HelpItem(val question: String, val answer: String)
