/*
 * Checks what a pay response leaves behind in the WeChat callback screens. A successful PayResp
 * must set the shared PaySuccessFlagHolder pending flag and finish the screen. A cancelled one
 * must leave the flag false. Both WeChat screens, started without any WeChat intent data, must
 * finish at once. The flag is static and lives for the whole process, so reset clears it after
 * every test so that results don't depend on test order.
 */
package com.lp.diary.time.lock.wxapi

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pay.PaySuccessFlagHolder

@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {

    @After
    fun reset() {
        PaySuccessFlagHolder.wechatPaySuccessPending = false
    }

    /**
     * Builds a fully set-up WXPayEntryActivity and calls onResp on it directly with a PayResp that
     * carries only the given errCode. The test then checks the flag and isFinishing on the
     * activity this returns.
     */
    private fun deliver(errCode: Int): WXPayEntryActivity {
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // as the WeChat SDK hands the pay result on
        activity.onResp(PayResp().apply { this.errCode = errCode })
        return activity
    }

    @Test
    fun aPaymentWhoseCallbackIsGoneIsKeptAsPendingSuccess() {
        val activity = deliver(BaseResp.ErrCode.ERR_OK)
        assertTrue(PaySuccessFlagHolder.wechatPaySuccessPending)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bothWechatScreensStartedWithoutWechatsDataFinish() {
        val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup()
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup()
        assertTrue(pay.get().isFinishing)
        assertTrue(entry.get().isFinishing)
        // The screens already finished during setup, so driving them through pause, stop and
        // destroy checks that the rest of their lifecycle still runs without failing.
        pay.pause().stop().destroy()
        entry.pause().stop().destroy()
    }

    @Test
    fun aCancelledPaymentLeavesNoSuccessBehind() {
        val activity = deliver(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertFalse(PaySuccessFlagHolder.wechatPaySuccessPending)
        assertTrue(activity.isFinishing)
    }
}
