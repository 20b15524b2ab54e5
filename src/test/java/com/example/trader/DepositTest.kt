/*
 * Robolectric UI test of the deposit flow. It selects a method, fills the form and is refused
 * first for a missing screenshot, then for a low amount. It then submits a valid request and
 * checks the stored request document and the saved sender details. Robolectric's activity shadow
 * records the started image picker, and the test feeds a local file back as the picked screenshot.
 * Finally it reopens the form to see the saved sender name filled in.
 */
package com.example.trader

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class DepositTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Submits the form and waits up to five seconds for the given message to appear.
     */
    private fun submitWithMessage(message: String) {
        compose.click("Submit")
        compose.waitForText(message)
    }

    @Test
    fun depositIsStoredForReviewAndItsRefusalsAreShown() {
        val uid = signedInUser()
        lateinit var activity: Activity
        // The launched activity is captured so its Robolectric shadow can report the picker intent
        // and receive the result.
        launchApp().onActivity { activity = it }
        compose.click("Deposit")
        compose.click("Binance")
        compose.waitForText("Network: BEP20 (Binance Smart Chain)")
        compose.type("Amount", "5")
        compose.type("Sender name", "Ali")
        compose.type("Sender account/phone number", "0300123")
        // The form's single toggleable control is scrolled into view before it is clicked. The
        // stored depositSenderName checked below follows from turning it on.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        // With amount 5 and no screenshot, the screenshot check is the one reported, so it runs
        // before the minimum amount check.
        submitWithMessage("Please select and upload a payment screenshot")

        compose.click("Choose Screenshot")
        // The file is written before the picker result is delivered; its three bytes are compared
        // with the stored screenshot later.
        val picked = File(app.cacheDir, "receipt.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Robolectric records the activity started for a result, which must be a GET_CONTENT
        // request.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // Returns the file's Uri as the picked content, as a real picker would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        compose.click("Upload Screenshot")
        compose.waitForText("Screenshot uploaded successfully")
        // Once the screenshot is present, the amount 5 is refused against the minimum of 10.0.
        submitWithMessage("Minimum amount is 10.0")

        compose.onNodeWithText("Amount").performTextClearance()
        compose.type("Amount", "100")
        submitWithMessage("Deposit request submitted successfully. It will be reviewed shortly.")
        // Reads the task result directly, and single() fails the test unless exactly one request
        // for this user exists.
        val stored = firestore.collection("admin").document("deposits").collection("requests")
            .whereEqualTo("userId", uid).get().result.documents.single()
        assertEquals(100.0, stored.getDouble("amount"))
        assertEquals("Binance", stored.getString("paymentMethodName"))
        assertEquals("Ali", stored.getString("accountHolderName"))
        assertEquals("0300123", stored.getString("accountNumber"))
        // The stored screenshotUrl must be a file Uri whose bytes match the picked file.
        assertTrue(File(Uri.parse(stored.getString("screenshotUrl")).path!!).readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        assertEquals("Ali", userData(uid)["depositSenderName"])

        compose.onNodeWithContentDescription("Back").performClick()
        compose.click("Deposit")
        compose.click("Binance")
        // Reopening the form must show the saved name. The matcher needs one node carrying both
        // the field label and the value "Ali".
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("Sender name") and hasText("Ali")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
