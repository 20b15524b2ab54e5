/*
 * Robolectric tests of rules held outside the UI: the VIP level bounds and withdrawable amounts,
 * failures reported for a taken email or a missing user document, and the order of notifications.
 * Repository flows wait for Firestore snapshots that are delivered on the main looper, so the
 * private async helper keeps idling that looper while a suspending call runs.
 */
package com.example.trader

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.trader.data.notification.Notification
import com.example.trader.data.user.VipLevels
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuthException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class RulesTest {
    /**
     * The app's own auth repository from its container, the one the screens use.
     */
    private val auth = app.container.authRepository

    @Test
    fun vipLevelAndWithdrawableAmountFollowTheInvestmentBounds() {
        // Pinned bounds: 149.99 stays at level 1, 400.0 gives level 3 and 20,000.0 gives level 10.
        assertEquals(1, VipLevels.getVipLevelByInvestment(149.99).level)
        assertEquals(3, VipLevels.getVipLevelByInvestment(400.0).level)
        assertEquals(10, VipLevels.getVipLevelByInvestment(20_000.0).level)
        // Pinned results: (600, 500) allows 200 and (100, 100) allows 0.
        assertEquals(200.0, VipLevels.calculateWithdrawableAmount(600.0, 500.0), 0.0)
        assertEquals(0.0, VipLevels.calculateWithdrawableAmount(100.0, 100.0), 0.0)
    }

    @Test
    fun takenEmailAndMissingUserDocumentAreReportedAsFailures() = runBlocking {
        val email = uniqueEmail()
        signedInUser(email = email)
        // A second registration with the same email comes back as a failed Result with Firebase's
        // email-in-use error code; it is not thrown.
        val again = auth.register("Other", email, "secret123", null).first()
        assertEquals("ERROR_EMAIL_ALREADY_IN_USE", (again.exceptionOrNull() as FirebaseAuthException).errorCode)

        // A uid with no document gives a failed Result, not an empty user.
        val details = async { auth.getUserDetails("no-such-user").first() }
        assertTrue(details.isFailure)
    }

    @Test
    fun notificationsComeNewestFirst() {
        val uid = signedInUser()
        val notifications = firestore.collection("users").document(uid).collection("notifications")
        // Stored in the order 2, 3, 1 seconds; the repository must return them as 3, 2, 1.
        listOf(2L, 3L, 1L).forEach { notifications.add(Notification(title = "at $it", timestamp = Timestamp(it, 0))) }
        val titles = async { app.container.notificationRepository.getNotifications(uid).first().getOrThrow().map { it.title } }
        assertEquals(listOf("at 3", "at 2", "at 1"), titles)
    }

    /** Runs [block] while the main looper delivers the snapshot that it waits for. */
    private fun <T> async(block: suspend () -> T): T = runBlocking {
        // The result stays null until block finishes, and runCatching stores a thrown error so it
        // does not cancel runBlocking.
        var result: Result<T>? = null
        val job = launch { result = runCatching { block() } }
        // The test thread is the main looper's thread, so waiting without idling would never
        // deliver the snapshot. Idling and then yielding lets the launched coroutine go on.
        while (result == null) {
            shadowOf(Looper.getMainLooper()).idle()
            kotlinx.coroutines.yield()
        }
        // The job has already set its result; join only waits for it to end before the result is
        // returned or rethrown.
        job.join()
        result!!.getOrThrow()
    }
}
