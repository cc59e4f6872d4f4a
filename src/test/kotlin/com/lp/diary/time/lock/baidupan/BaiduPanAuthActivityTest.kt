package com.lp.diary.time.lock.baidupan

import android.content.Intent
import android.net.Uri
import app.cloud.CloudLoginCallback
import app.diary.DiaryActionHandler
import app.imageutils.MediaUtils
import cloud.alvania.MultiCloudDriveImpl
import com.lp.channel.china.cloud.BaiduPanGateway
import com.lp.diary.time.lock.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The Baidu Netdisk sign-in callback delivered to BaiduPanAuthActivity answers the sign-in waiting
 * for it: its code goes to the cloud-token server, which issues no token here, so the drive's
 * login fails, the waiting session is cleared and the activity closes.
 */
@RunWith(RobolectricTestRunner::class)
class BaiduPanAuthActivityTest {

    @Test
    fun theCallbackEndsTheWaitingSignInWithoutAnAccount() {
        val failures = mutableListOf<Exception>()
        val drive = MultiCloudDriveImpl(BaiduPanGateway())
        drive.loginListener = object : CloudLoginCallback {
            override fun onLoginSuccess() = throw AssertionError("Baidu signs nobody in here")
            override fun onLoginFail(e: Exception) { failures += e }
            override fun needReAuth() {}
        }
        // A sign-in waiting for its callback, as LoginLambda leaves it.
        MediaUtils.pendingCallback = DiaryActionHandler(2, drive)
        MediaUtils.pendingState = "state-1"

        val callback = Uri.parse("bdpan://oauth/callback?code=code-1&state=state-1")
        val intent = Intent(RuntimeEnvironment.getApplication(), BaiduPanAuthActivity::class.java).setData(callback)
        val controller = Robolectric.buildActivity(BaiduPanAuthActivity::class.java, intent).setup()
        assertTrue(controller.get().isFinishing)

        waitFor({ "the sign-in's answer" }) { failures.isNotEmpty() }
        assertEquals("百度网盘授权失败", failures.single().message)
        assertNull(MediaUtils.pendingCallback)
        assertNull(MediaUtils.pendingState)
        controller.destroy()
    }
}
