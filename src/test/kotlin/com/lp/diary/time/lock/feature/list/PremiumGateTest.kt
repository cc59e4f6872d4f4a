package com.lp.diary.time.lock.feature.list

import accounts.AppAccount
import androidx.appcompat.app.AppCompatActivity
import billing.AccountManager
import com.dylanc.longan.ActivityStackProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The premium gate's free limits: four tags (or items) are free, the fifth opens the premium store
 * screen instead; a paying member is never stopped. The paid state is unpaid unless a test signs
 * a member in through the account stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumGateTest {

    @After
    fun signOut() {
        AccountManager.signedIn = null
    }

    private fun activity(): AppCompatActivity {
        // Longan's own manifest declares this provider, which keeps the stack of live activities.
        Robolectric.setupContentProvider(ActivityStackProvider::class.java)
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun signInMember() {
        AccountManager.signedIn = AppAccount("member@example.com", AppAccount.UserInfo("2", 0L))
    }

    @Test
    fun belowTheFreeLimitAnotherMayBeAdded() {
        val activity = activity()
        assertTrue(PremiumGate.checkPremiumLimit(activity, 3))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun atTheFreeLimitTheStoreScreenOpensInstead() {
        val activity = activity()
        assertFalse(PremiumGate.checkPremiumLimit(activity, 4))
        assertEquals(PerActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun aMemberIsNotStoppedPastTheFreeLimit() {
        signInMember()
        val activity = activity()
        assertTrue(PremiumGate.checkPremiumLimit(activity, 40))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theTextLimitIsOneForAFreeUser() {
        assertEquals(1, PremiumGate.getTextLimit())
    }
}
