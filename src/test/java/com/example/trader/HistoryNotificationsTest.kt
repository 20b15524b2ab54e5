/*
 * Robolectric UI tests of the history and notifications screens. Documents are seeded straight
 * into Firestore, where the screens read them, and then the app is launched. The history test
 * applies the type, status and search filters in turn and resets each one before the next. The
 * notifications test follows the unread count as items are read one at a time and then all
 * together, and checks the stored status fields.
 */
package com.example.trader

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.trader.data.notification.Notification
import com.example.trader.data.notification.NotificationStatus
import com.example.trader.data.wallet.DepositRequest
import com.example.trader.data.wallet.TransactionStatus
import com.example.trader.data.wallet.WithdrawRequest
import com.google.firebase.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Date

@RunWith(AndroidJUnit4::class)
class HistoryNotificationsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Waits up to five seconds for each text in turn.
     */
    private fun assertShown(vararg texts: String) = texts.forEach { compose.waitForText(it) }
    /**
     * Checks each text is absent right away, so it is only reliable after assertShown has waited
     * for the screen to settle.
     */
    private fun assertHidden(vararg texts: String) = texts.forEach { compose.onNodeWithText(it).assertDoesNotExist() }

    @Test
    fun historyFiltersByTypeStatusAndSearchText() {
        val uid = signedInUser()
        val admin = firestore.collection("admin")
        // The deposit is left at its default status, and the withdrawal is set to APPROVED, so
        // each filter below selects just one of them.
        admin.document("deposits").collection("requests")
            .add(DepositRequest(userId = uid, amount = 120.0, paymentMethodName = "Easypaisa"))
        admin.document("withdraws").collection("requests")
            .add(WithdrawRequest(userId = uid, amount = 70.0, paymentMethodName = "Binance", status = TransactionStatus.APPROVED))
        launchApp()
        compose.click("History")
        // Amounts are shown with two decimals, so 120.0 appears as "$120.00".
        assertShown("$120.00", "$70.00")

        compose.click("Type: Deposits")
        assertShown("$120.00")
        assertHidden("$70.00")
        // After a refresh the type filter still holds and the withdrawal stays hidden.
        compose.onNodeWithContentDescription("Refresh").performClick()
        assertShown("$120.00")
        assertHidden("$70.00")
        compose.click("Type: All")

        // Only the withdrawal is approved, so the deposit with its default status drops out.
        compose.click("Status: Approved")
        assertShown("$70.00")
        assertHidden("$120.00")
        compose.click("Status: All")

        // "easy" matches the deposit's method name "Easypaisa" despite the different case, and
        // nothing in the withdrawal.
        compose.type("Search", "easy")
        assertShown("$120.00")
        assertHidden("$70.00")
        // Clearing the search text brings both entries back, because the other filters were reset
        // to All.
        compose.onNodeWithText("Search").performTextClearance()
        assertShown("$120.00", "$70.00")
    }

    @Test
    fun notificationsAreMarkedReadOneByOneAndAllAtOnce() {
        val uid = signedInUser()
        val notifications = firestore.collection("users").document(uid).collection("notifications")
        // Three notifications are stored with no status set, at 1,000,000, 2,000,000 and 3,000,000
        // ms; all three count as unread.
        listOf("Deposit approved", "Welcome", "Reward ready").forEachIndexed { i, title ->
            notifications.add(Notification(title = title, message = "Message $i", timestamp = Timestamp(Date(1_000_000L * (i + 1)))))
        }
        launchApp()
        compose.click("Notifications")
        compose.waitForText("Notifications (3 unread)")

        // Opening a single notification lowers the count from 3 to 2 and writes READ to that
        // document's status.
        compose.click("Welcome")
        compose.waitForText("Notifications (2 unread)")
        val welcome = notifications.whereEqualTo("title", "Welcome").get().result.documents.single()
        assertEquals(NotificationStatus.READ.name, welcome.getString("status"))

        compose.click("Mark all as read")
        compose.waitForText("Notifications (0 unread)")
        // After Mark all as read, no stored document keeps the UNREAD status.
        assertEquals(0, notifications.whereEqualTo("status", NotificationStatus.UNREAD.name).get().result.size())
    }
}
