/*
 * Shared helpers for the Robolectric tests. They give access to the app and Firestore, make
 * signed-in users, read user documents, launch MainActivity, and type, click and wait in Compose.
 * A launched activity is kept in a file-level variable, so the next launch closes it first.
 * Reading a user document takes the task's result directly, so callers rely on it being complete.
 */
package com.example.trader

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The cast fails unless the test application is TraderApplication.
 */
val app: TraderApplication
    get() = ApplicationProvider.getApplicationContext()

val firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()

/**
 * nanoTime gives each call its own address, so repeated registrations do not clash.
 */
fun uniqueEmail() = "user${System.nanoTime()}@example.com"

/** Registers through the app's own repository and leaves the user signed in; returns the uid. */
fun signedInUser(balance: Double = 0.0, email: String = uniqueEmail(), referralCode: String? = null): String = runBlocking {
    // Takes the first emission; getOrThrow fails the calling test if registration failed.
    val result = app.container.authRepository.register("Tester", email, "secret123", referralCode).first().getOrThrow()
    val uid = result.user!!.uid
    // The balance is written only when above zero; the default of 0.0 leaves the document as
    // registration made it.
    if (balance > 0) firestore.collection("users").document(uid).update("balance", balance)
    uid
}

/**
 * The !! throws when the document is missing or has no data.
 */
fun userData(uid: String): Map<String, Any?> = firestore.collection("users").document(uid).get().result.data!!

fun signedOut() = FirebaseAuth.getInstance().signOut()

private var scenario: ActivityScenario<MainActivity>? = null

/** Starts MainActivity as the launcher does, closing the one an earlier test left open. */
fun launchApp(): ActivityScenario<MainActivity> {
    // A failure to close the earlier activity does not stop the new launch.
    runCatching { scenario?.close() }
    return ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
}

/**
 * Passes as soon as any node matches, waiting at most five seconds.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * performTextInput adds to the text already in the field, which is why tests clear a field before
 * retyping.
 */
fun ComposeTestRule.type(label: String, text: String) = onNodeWithText(label).performTextInput(text)

fun ComposeTestRule.click(text: String) {
    waitForText(text)
    // The scroll is tried in runCatching because it fails for nodes outside a scrollable
    // container. onNodeWithText fails if more than one node matches.
    onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
}
