package com.lp.channel.china.cloud

import android.app.Activity
import android.net.Uri
import app.diary.DiaryActionHandler
import app.imageutils.MediaUtils
import cloud.alvania.CloudTokenRepository
import cloud.alvania.MultiCloudDriveImpl
import app.tasks.CallbackRunnable

/**
 * The Baidu Netdisk web authorization in progress, as BaiduPanWebAuthActivity sees it. Its callback
 * and the state it was started with are the ones LoginLambda stores in MediaUtils (pendingCallback,
 * pendingState), so the back button (BackPressCallback kind 4), the restore check and the redirect
 * all answer and clear the same session.
 */
object BaiduAuthSession {
    /** The login callback waiting for this authorization (a DiaryActionHandler). */
    var callback: Any?
        get() = MediaUtils.pendingCallback
        set(value) {
            MediaUtils.pendingCallback = value
        }

    /** The random state the authorization page was opened with. */
    var pendingRequest: String?
        get() = MediaUtils.pendingState
        set(value) {
            MediaUtils.pendingState = value
        }

    /**
     * Handles the redirect to the app's callback URI. The session is taken and cleared first, so
     * it is answered once. An error from Baidu, a state that is not the pending one or a missing
     * code fails the login. Otherwise the code is exchanged for a token by the app's cloud-token
     * server (CloudTokenRepository, a stand-in here that issues none, so the login fails) off the
     * main thread; the answer is posted on the main thread.
     */
    fun onAuthorized(activity: Activity, uri: Uri) {
        val pending = callback
        val expectedState = pendingRequest
        callback = null
        pendingRequest = null
        val code = uri.getQueryParameter("code")
        val failure = when {
            uri.getQueryParameter("error") != null ->
                IllegalStateException("百度网盘授权失败: " + (uri.getQueryParameter("error_description") ?: uri.getQueryParameter("error")))
            expectedState == null || uri.getQueryParameter("state") != expectedState ->
                IllegalStateException("百度网盘授权状态不匹配")
            code.isNullOrEmpty() -> IllegalStateException("百度网盘授权码缺失")
            else -> null
        }
        if (failure != null) {
            activity.runOnUiThread(CallbackRunnable(pending, 23, failure))
            return
        }
        Thread {
            val token = CloudTokenRepository.SECOND_INSTANCE.exchangeBaiduCode(code!!)
            if (token == null) {
                activity.runOnUiThread(CallbackRunnable(pending, 23, IllegalStateException("百度网盘授权失败")))
            } else {
                activity.runOnUiThread {
                    ((pending as DiaryActionHandler?)?.target as MultiCloudDriveImpl?)?.loginListener?.onLoginSuccess()
                }
            }
        }.start()
    }
}
