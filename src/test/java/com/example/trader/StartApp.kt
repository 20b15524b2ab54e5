package com.example.trader

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Not a test: starts MainActivity under Robolectric, as the launcher does, and prints what its
 * first screen shows. Run it with the start command in README.md.
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        launchApp()
        // Waits until the first screen is composed before printing.
        compose.waitForIdle()
        // Int.MAX_VALUE prints the whole semantics tree instead of cutting it off.
        println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
    }
}
