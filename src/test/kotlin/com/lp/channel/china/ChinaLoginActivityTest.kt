package com.lp.channel.china

import android.os.Looper
import android.view.View
import androidx.work.impl.model.f
import com.google.android.material.checkbox.MaterialCheckBox
import com.lp.diary.time.lock.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * The WeChat login on a device without the WeChat app: with the agreement ticked, "WeChat" in the
 * login-mode choice ends in the not-installed notice; no auth request waits for an answer and the
 * login screen stays. Without the agreement ticked nothing starts.
 */
@RunWith(RobolectricTestRunner::class)
class ChinaLoginActivityTest {

    private fun open(): ChinaLoginActivity =
        Robolectric.buildActivity(ChinaLoginActivity::class.java).setup().get()

    @Test
    fun theWechatAppLoginWithoutTheWechatAppSaysItIsNotInstalled() {
        val activity = open()
        (activity.binding.checkBox as MaterialCheckBox).isChecked = true
        (activity.binding.secondCard as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(WechatLoginModeDialog.Mode.APP.ordinal)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(f.k(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast())
        assertNull(WXEntryActivity.pendingAuthCallback)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutTheAgreementTickedNoLoginModeIsOffered() {
        val activity = open()
        (activity.binding.secondCard as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(activity.getString(R.string.before_emile), ShadowToast.getTextOfLatestToast())
    }
}
