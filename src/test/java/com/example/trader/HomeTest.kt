/*
 * Robolectric tests of the home features: the daily reward, investing in trading cities, the help
 * answers and inviting friends. Most drive the UI and then read the user document to check
 * balances and levels. One builds TradingViewModel directly, so it can make two investments before
 * the main looper delivers a new snapshot. The main looper is idled by hand wherever timed or
 * posted work must run before an assertion.
 */
package com.example.trader

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.trader.data.trading.TradingCities
import com.example.trader.ui.trading.TradingViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun dailyRewardAddsAnEightiethOfTheBalanceThenCoolsDown() {
        // With a balance of 800, the reward is 800 / 80 = 10, so the balance becomes 810.
        val uid = signedInUser(balance = 800.0)
        launchApp()
        compose.click("Claim")
        compose.waitForText("+$10.00 claimed!")
        assertEquals(810.0, userData(uid)["balance"])
        // The claim date is stored as an ISO local date string, such as 2024-05-01.
        assertEquals(LocalDate.now().toString(), userData(uid)["lastDailyRewardDate"])

        // Advances the main looper clock by three seconds so posted timed work runs, after which
        // the countdown replaces the Claim button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        compose.waitForText("Next reward in", substring = true)
        compose.onNodeWithText("Claim").assertDoesNotExist()
    }

    @Test
    fun investingInACoveredCitySetsVipLevelAndAnUncoveredOneChangesNothing() {
        val uid = signedInUser(balance = 300.0)
        launchApp()
        compose.click("Trading")
        compose.click("Madrid")
        // Investing in Madrid with 300 takes 250: the balance becomes 50, totalInvestment becomes
        // 250, and vipLevel is read back from Firestore as the Long 2.
        compose.waitUntil(5_000) { userData(uid)["vipLevel"] == 2L }
        assertEquals(50.0, userData(uid)["balance"])
        assertEquals(250.0, userData(uid)["totalInvestment"])
        compose.waitUntil(5_000) {
            // Exactly one node may join Madrid with the "Current VIP" marker.
            compose.onAllNodes(hasText("Madrid") and hasText("Current VIP", substring = true)).fetchSemanticsNodes().size == 1
        }

        // With 50 left, tapping Paris must leave the balance and the total investment as they
        // were.
        compose.click("Paris")
        compose.waitForIdle()
        assertEquals(50.0, userData(uid)["balance"])
        assertEquals(250.0, userData(uid)["totalInvestment"])
    }

    @Test
    fun twoInvestmentsBeforeTheSnapshotRefreshesEachTakeTheirAmount() {
        val uid = signedInUser(balance = 600.0)
        // The view model is built outside the UI, and idling lets its first user snapshot arrive
        // before any investment.
        val trading = TradingViewModel(app.container.authRepository)
        shadowOf(Looper.getMainLooper()).idle()
        val paris = TradingCities.cities.first()
        // Both calls come before the looper is idled again, so no new snapshot arrives in between.
        // Each must still count: 600 - 150 - 150 = 300 balance and 300 total.
        trading.investInCity(paris, 150.0)
        trading.investInCity(paris, 150.0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(300.0, userData(uid)["balance"])
        assertEquals(300.0, userData(uid)["totalInvestment"])
    }

    @Test
    fun helpQuestionOpensToItsAnswerAndClosesAgain() {
        signedInUser()
        launchApp()
        compose.click("Help")
        val answer = "Complete your account registration"
        compose.click("How do I start trading?")
        compose.waitForText(answer, substring = true)
        compose.click("How do I start trading?")
        compose.onNodeWithText(answer, substring = true).assertDoesNotExist()
    }

    @Test
    fun inviteFriendsSharesTheOwnReferralCode() {
        val uid = signedInUser()
        lateinit var activity: Activity
        launchApp().onActivity { activity = it }
        compose.waitForText("Hello, Tester")
        compose.click("Invite Friends")
        val chooser = shadowOf(activity).nextStartedActivity
        // The started activity is a chooser that wraps the share intent in EXTRA_INTENT; the typed
        // getParcelableExtra overload is the API 33 form.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text must end with the user's own referral code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(userData(uid)["ownReferralCode"] as String))
    }
}
