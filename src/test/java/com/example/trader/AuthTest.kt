/*
 * Robolectric UI tests of sign-up, login, password reset and referral linking. They drive
 * MainActivity through the shared helpers in TestSupport and check the results in Firebase Auth
 * and the users collection. Each test starts signed out and relaunches the app, so the first
 * screen is the login screen. Users made for setup get unique emails, so tests do not collide with
 * accounts left by earlier runs.
 */
package com.example.trader

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AuthTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun registerReachesHomeAndMismatchedConfirmationIsRefused() {
        // Signs out before launch so the app opens on the login screen, not on home.
        signedOut()
        launchApp()
        compose.click("Don't have an account? Register")
        val email = uniqueEmail()
        compose.type("Username", "alice")
        compose.type("Email", email)
        compose.type("Password", "secret123")
        compose.type("Confirm Password", "other123")
        compose.click("Register")
        // A mismatched confirmation is refused on screen before any account exists, which the null
        // current user confirms.
        compose.waitForText("Passwords do not match")
        assertNull(FirebaseAuth.getInstance().currentUser)

        // The field must be cleared first because typing appends to the text already there.
        compose.onNodeWithText("Confirm Password").performTextClearance()
        compose.type("Confirm Password", "secret123")
        compose.click("Register")
        compose.waitForText("Hello, alice")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(email, userData(uid)["email"])
        // Registration stores the email and an own referral code of exactly 8 characters.
        assertEquals(8, (userData(uid)["ownReferralCode"] as String).length)
    }

    @Test
    fun loginWithWrongPasswordShowsErrorThenRightOneReachesHome() {
        val email = uniqueEmail()
        // signedInUser leaves the new user signed in, so it is signed out again to test logging
        // in.
        signedInUser(email = email)
        signedOut()
        launchApp()
        compose.type("Email", email)
        compose.type("Password", "wrong-password")
        compose.click("Login")
        // A substring match is used because the shown error is the longer message that Firebase
        // returns.
        compose.waitForText("The password is invalid", substring = true)

        compose.onNodeWithText("Password").performTextClearance()
        compose.type("Password", "secret123")
        compose.click("Login")
        // signedInUser registers with the username "Tester", which the home greeting shows.
        compose.waitForText("Hello, Tester")
    }

    @Test
    fun passwordResetAnswersKnownAndUnknownEmails() {
        val email = uniqueEmail()
        signedInUser(email = email)
        signedOut()
        launchApp()
        compose.click("Forgot Password?")
        compose.type("Reset email", "nobody@example.com")
        compose.click("Send")
        // An unknown address is answered with Firebase's error text, not with a success message.
        compose.waitForText("There is no user record", substring = true)

        compose.onNodeWithText("Reset email").performTextClearance()
        compose.type("Reset email", email)
        compose.click("Send")
        compose.waitForText("Password reset email sent. Check your inbox.")
    }

    @Test
    fun usedReferralCodeIsLinkedToItsOwner() {
        // The owner is registered first so that its own referral code can be read and typed into
        // the new user's form.
        val ownerUid = signedInUser()
        val code = userData(ownerUid)["ownReferralCode"] as String
        signedOut()
        launchApp()
        compose.click("Don't have an account? Register")
        compose.type("Username", "bob")
        compose.type("Email", uniqueEmail())
        compose.type("Password", "secret123")
        compose.type("Confirm Password", "secret123")
        compose.type("Referral ID (optional)", code)
        compose.click("Register")
        compose.waitForText("Hello, bob")
        val newUid = FirebaseAuth.getInstance().currentUser!!.uid
        // The owner's referredUsers list holds exactly the new uid, and the new user records the
        // code it used.
        assertEquals(listOf(newUid), userData(ownerUid)["referredUsers"])
        assertEquals(code, userData(newUid)["usedReferralCode"])
    }
}
