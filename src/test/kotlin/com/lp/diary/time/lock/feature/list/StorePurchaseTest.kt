package com.lp.diary.time.lock.feature.list

import app.util6.ErrorReporter
import china.user.ChinaUserCoreInfo
import china.user.UserPlan
import com.google.android.gms.internal.measurement.D1_2
import com.lp.channel.china.ChinaLoginActivity
import com.lp.diary.time.lock.feature.form.EmailSignIn
import com.lp.diary.time.lock.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pay.PaySuccessFlagHolder

/**
 * A purchase started from the store: a free user signed in through the email form taps the buy
 * button; the server makes an Alipay order, the Alipay stand-in leaves it unpaid, and the store
 * says so and stays free. Without a sign-in, or for a member, the buy button is off, and the restore
 * opens the login screen.
 */
@RunWith(RobolectricTestRunner::class)
class StorePurchaseTest {

    @get:Rule
    val account = EmailSignIn()
    private val server get() = account.server

    private fun signIn() {
        account.submit()
        waitFor({ "the sign-in" }) { D1_2.p() != null }
    }

    private fun openStore(): PerActivity {
        val activity = Robolectric.buildActivity(PerActivity::class.java).setup().get()
        waitFor({ "the product list" }) { activity.binder.pannel.bigCallback != null }
        return activity
    }

    @Test
    fun anAlipayPurchaseFromTheStoreEndsUnpaid() {
        signIn()
        val store = openStore()
        val buy = store.binder.pannel.mViewBinding!!.btnGetVip
        assertTrue(buy.isEnabled)

        buy.performClick()
        waitFor({ "the purchase's end" }) { ShadowToast.getTextOfLatestToast() == "支付宝支付不可用" }
        waitFor({ "the loading dialog closed" }) { store.presenter.loadingDialog == null }

        assertEquals(listOf(mapOf("subject" to "vip_month", "email" to server.email)), server.formsAt("/alipay/topay"))
        assertFalse(ErrorReporter.getInstance().shouldBypassInit())
        assertEquals("0", D1_2.p()!!.userTypeCode)
    }

    @Test
    fun withoutASignInTheBuyButtonIsOffAndNoOrderIsMade() {
        val store = openStore()
        val buy = store.binder.pannel.mViewBinding!!.btnGetVip
        assertFalse(buy.isEnabled)
        assertNull(D1_2.p())
        assertTrue(server.formsAt("/alipay/topay").isEmpty())
    }

    @Test
    fun withoutASignInTheRestoreOpensTheLoginScreen() {
        val store = openStore()
        store.binder.pannel.mViewBinding!!.tvRestorePurchase.performClick()
        assertEquals(ChinaLoginActivity::class.java.name, shadowOf(store).nextStartedActivity.component?.className)
    }

    @Test
    fun aMembersBuyButtonIsOff() {
        // a subscriber as the server's user info stores and publishes one
        D1_2.s(server.email, server.password, UserPlan.VIP, System.currentTimeMillis() + 86_400_000L)
        PaySuccessFlagHolder.userInfoData.value = ChinaUserCoreInfo(server.email, UserPlan.VIP, System.currentTimeMillis() + 86_400_000L)
        val store = openStore()
        assertFalse(store.binder.pannel.mViewBinding!!.btnGetVip.isEnabled)
    }
}
