package com.lp.channel.china

import accounts.AppAccount
import android.text.format.DateUtils
import app.util6.ErrorReporter
import billing.AccountManager
import china.user.ChinaUserCoreInfo
import china.user.UserPlan
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import policy.ChinaUserPolicy

/**
 * The membership answer (ErrorReporter.shouldBypassInit, ChinaHandle.isVip) stays false without a
 * paid state the server gave: nobody signed in, a free account, a subscription ended more than a
 * day ago. Only the server's paying types count as paying (ChinaUserCoreInfo.policy).
 */
@RunWith(RobolectricTestRunner::class)
class MembershipRulesTest {

    @Before
    fun nobodySignedIn() {
        AppDatabase.getInstance(LockTimeApplication.instance!!).recordDao().deleteAll()
        AccountManager.signedIn = null
    }

    @After
    fun signOut() {
        AccountManager.signedIn = null
    }

    private fun signedIn(type: String, vipTime: Long) {
        AccountManager.signedIn = AppAccount("someone@example.com", AppAccount.UserInfo(type, vipTime))
    }

    @Test
    fun nobodySignedInIsNoMember() {
        assertFalse(ErrorReporter.getInstance().shouldBypassInit())
    }

    @Test
    fun aFreeAccountIsNoMemberWhateverItsDate() {
        signedIn("0", System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 365)
        assertFalse(ChinaHandle.isVip())
    }

    @Test
    fun aSubscriptionEndedMoreThanADayAgoIsNoMember() {
        signedIn("1", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS - 60_000)
        assertFalse(ChinaHandle.isVip())
        // Within the day of grace it still counts.
        signedIn("1", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS + 60_000)
        assertTrue(ChinaHandle.isVip())
    }

    @Test
    fun onlyTheServersPayingTypesArePaying() {
        assertEquals(ChinaUserPolicy.Basic, ChinaUserCoreInfo("a@example.com", UserPlan.FREE, 0L).policy)
        assertEquals(ChinaUserPolicy.PhaseA1, ChinaUserCoreInfo("a@example.com", UserPlan.VIP, 0L).policy)
        assertEquals(ChinaUserPolicy.PhaseA1, ChinaUserCoreInfo("a@example.com", UserPlan.LIFETIME_VIP, 0L).policy)
    }
}
