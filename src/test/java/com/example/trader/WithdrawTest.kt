/*
 * Drives the withdrawal screen through the UI and then checks what was stored in Firestore. The
 * first test has an amount above the balance minus totalInvestment refused. It then has a smaller
 * amount accepted and expects one PENDING request in admin/withdraws/requests with a matching
 * entry in admin/notifications/requests. The second test saves a USDT address and expects it on
 * the user and back in the field on the next visit.
 */
package com.example.trader

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class WithdrawTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Reads the task's result at once, which works because this Firestore's get() returns an
     * already completed task; an unfinished Task would throw IllegalStateException here.
     */
    private fun requests(collection: String, field: String, value: Any) =
        firestore.collection("admin").document(collection).collection("requests").whereEqualTo(field, value).get().result.documents

    @Test
    fun withdrawalWithinTheWithdrawableAmountIsRequestedAndOneAboveIsRefused() {
        val uid = signedInUser(balance = 1000.0)
        // With a balance of 1000 and 400 locked, the screen should offer 1000 − 400 = 600. The
        // update fails unless the users document already exists.
        firestore.collection("users").document(uid).update("totalInvestment", 400.0)
        launchApp()
        compose.click("Withdraw")
        compose.waitForText("Withdrawable: $600.00")
        compose.type("Amount (USDT)", "650")
        compose.type("USDT address", "0xABC")
        compose.click("Submit Withdrawal")
        compose.waitForText("You can only withdraw $600.00. Your Rome VIP level requires $400.00 to remain locked.")

        // Clears the refused 650 before the new amount is entered.
        compose.onNodeWithText("Amount (USDT)").performTextClearance()
        compose.type("Amount (USDT)", "50")
        compose.waitForText("You will receive: $41.00")
        compose.click("Submit Withdrawal")
        compose.click("Confirm")
        compose.waitForText("Withdrawal request submitted. It will be processed shortly.")

        // single() fails if the user has no request or more than one.
        val request = requests("withdraws", "userId", uid).single()
        assertEquals(50.0, request.getDouble("amount"))
        assertEquals("0xABC", request.getString("accountNumber"))
        assertEquals("PENDING", request.getString("status"))
        val notification = requests("notifications", "requestId", request.id).single()
        assertEquals(uid, notification.getString("userId"))
        assertEquals("WITHDRAW", notification.getString("transactionType"))
    }

    @Test
    fun savedAddressIsFilledInOnTheNextVisit() {
        val uid = signedInUser(balance = 500.0)
        launchApp()
        compose.click("Withdraw")
        compose.type("USDT address", "0xSAVED")
        compose.click("Save address")
        compose.waitForText("Details saved")
        assertEquals("0xSAVED", userData(uid)["savedUsdtAddress"])

        compose.onNodeWithContentDescription("Back").performClick()
        compose.click("Withdraw")
        // The saved address loads asynchronously, so this polls for up to 5 seconds for a node
        // with both the label and the address.
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("USDT address") and hasText("0xSAVED")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
