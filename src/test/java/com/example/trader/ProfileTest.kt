/*
 * Robolectric tests of the profile screen. They cover the rename, the notifications switch with
 * the permission granted or denied, the saved withdrawal address and deposit details, logout, and
 * how the messaging service stores a new token. Most start from openProfile and then compare the
 * screen's messages with fields in the user document. The permission and service paths are driven
 * through Robolectric shadows and by calling the service's callback directly.
 */
package com.example.trader

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.trader.services.TraderFirebaseMessagingService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ProfileTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Registers a user, opens Profile and waits for "Save username", which marks the loaded
     * profile; returns the uid.
     */
    private fun openProfile(): String {
        val uid = signedInUser()
        launchApp()
        compose.click("Profile")
        compose.waitForText("Save username")
        return uid
    }

    @Test
    fun renameIsStoredTrimmed() {
        val uid = openProfile()
        compose.onNodeWithText("Username").performTextClearance()
        // The surrounding spaces must be stripped, so "  bob  " is stored as "bob".
        compose.type("Username", "  bob  ")
        compose.click("Save username")
        compose.waitForText("Username updated successfully")
        assertEquals("bob", userData(uid)["username"])
    }

    @Test
    fun notificationsSwitchClearsThenStoresTheToken() {
        // Granted before launch, so no permission prompt is needed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val uid = openProfile()
        // Reads the messaging token task's result directly, as the value the app is expected to
        // store.
        val token = FirebaseMessaging.getInstance().token.result
        // With the permission granted, MainActivity stores the token as the app starts.
        compose.waitUntil(5_000) { userData(uid)["fcmToken"] == token }
        // The switch is the profile screen's single toggleable node.
        val switch = compose.onNode(isToggleable())
        switch.assertIsOn()

        switch.performClick()
        // Turning notifications off writes an empty string to fcmToken, not a deleted field.
        compose.waitUntil(5_000) { userData(uid)["fcmToken"] == "" }
        switch.assertIsOff()

        switch.performClick()
        // Turning them on again stores the same token once more.
        compose.waitUntil(5_000) { userData(uid)["fcmToken"] == token }
        switch.assertIsOn()
    }

    @Test
    fun deniedNotificationPermissionIsToldAndStoresNoToken() {
        val uid = signedInUser()
        lateinit var activity: MainActivity
        launchApp().onActivity { activity = it }
        compose.click("Profile")
        val switch = compose.onNode(isToggleable())
        switch.assertIsOff()

        switch.performClick()
        // Robolectric records the permission request and does not answer it, so the denial is
        // delivered by calling onRequestPermissionsResult with its request code.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.waitUntil(5_000) { ShadowToast.showedToast("Notifications need the notification permission") }
        switch.assertIsOff()
        // A missing fcmToken field counts the same as an empty one.
        assertEquals("", userData(uid)["fcmToken"] ?: "")
    }

    @Test
    fun withdrawalAddressAndDepositDetailsAreSavedAndEmptyDetailsRefused() {
        val uid = openProfile()
        // The surrounding spaces are stripped, so the stored address is "0xPROFILE".
        compose.type("USDT withdrawal address", " 0xPROFILE ")
        compose.click("Save address")
        compose.waitForText("Withdrawal address updated successfully")
        assertEquals("0xPROFILE", userData(uid)["savedUsdtAddress"])

        // Saving with both deposit fields empty is refused with a message, before the valid values
        // are typed.
        compose.click("Save deposit details")
        compose.waitForText("Name and account number cannot be empty.")
        compose.type("Deposit sender name", "Ali")
        compose.type("Deposit sender account number", "0300123")
        compose.click("Save deposit details")
        compose.waitForText("Deposit details updated successfully")
        assertEquals("Ali", userData(uid)["depositSenderName"])
        assertEquals("0300123", userData(uid)["depositSenderAccountNumber"])
    }

    @Test
    fun logoutReturnsToLogin() {
        openProfile()
        compose.click("Logout")
        // "Welcome Back" is the login screen's heading, and the auth user must be null afterwards.
        compose.waitForText("Welcome Back")
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun newMessagingTokenIsStoredForTheSignedInUser() {
        val uid = signedInUser()
        // Builds the messaging service under Robolectric and calls its new-token callback
        // directly, as Firebase would.
        Robolectric.setupService(TraderFirebaseMessagingService::class.java).onNewToken("fresh-token")
        // The token write does not go through Compose, so the document is polled every 20 ms for
        // up to five seconds.
        val deadline = System.currentTimeMillis() + 5_000
        while (userData(uid)["fcmToken"] != "fresh-token" && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("fresh-token", userData(uid)["fcmToken"])
    }
}
