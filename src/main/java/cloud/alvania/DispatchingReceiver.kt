/*
 * Handles broadcasts for the cloud drive, choosing its behaviour by kind. Kind 0 maps the intent's
 * action to an AliyunpanAction and updates the AliPanDriveImpl held in payload: login state, auth
 * mode, pending auth cleanup and listener callbacks. An optional failure-type extra becomes a
 * typed exception, which only the failure branch uses. Kind 1 resets the token state of an
 * AliPanTokenManager payload, and any other kind throws. CloudLog prefixes each message with the
 * calling thread's name.
 */
package cloud.alvania

import com.lp.diary.time.lock.R
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import aliyun.AliyunpanSdk
import garrofen.client.AliPanTokenManager
import garrofen.client.ClientSession
import app.common2.PrefsStore
import app.measurement.FlagRegistry
import com.alicloud.databox.opensdk.AliyunpanAction
import com.google.android.gms.internal.measurement.D3_2
import com.lp.channel.china.cloud.GarroFenAuthMode
import com.lp.common.cloud.data.alipan.GarroFenDiaryAccountReloginRequiredException
import com.lp.common.cloud.data.alipan.GarroFenDiaryAccountRequiredException
import com.lp.common.cloud.data.alipan.GarroFenServerFailureReason
import com.lp.common.cloud.data.alipan.GarroFenServerUnavailableException
import com.lp.common.cloud.data.alipan.GarroFenTemporaryAuthCheckException
import app.common.util.AppContextProvider
import layout.PreferenceFactory
import java.util.concurrent.Executor

/**
 * Receiver whose behaviour is selected by [kind]; [payload] is the object the broadcast is forwarded to.
 */
class DispatchingReceiver(
    @JvmField val kind: Int,
    @JvmField val payload: Any,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            KIND_ALIYUN_PAN -> {
                // A null intent or one with no action is ignored without logging.
                if (intent != null) {
                    val action = intent.action
                    if (action != null) {
                        val errorMessage = intent.getStringExtra("message")
                        val failureKey = intent.getStringExtra("garrofen_failure_type")
                        // An unknown or absent failure type gives null. Only TEMPORARY_AUTH_CHECK
                        // reads the message extra, and it uses a default text when that extra is
                        // missing.
                        val failureError: Exception? = when (failureKey) {
                            "DIARY_ACCOUNT_REQUIRED" -> GarroFenDiaryAccountRequiredException()
                            "DIARY_ACCOUNT_RELOGIN_REQUIRED" -> GarroFenDiaryAccountReloginRequiredException()
                            "SERVER_MAINTENANCE" -> GarroFenServerUnavailableException(GarroFenServerFailureReason.MAINTENANCE)
                            "SERVER_TEMPORARILY_UNAVAILABLE" -> GarroFenServerUnavailableException(GarroFenServerFailureReason.TEMPORARILY_UNAVAILABLE)
                            "SERVER_RATE_LIMITED" -> GarroFenServerUnavailableException(GarroFenServerFailureReason.RATE_LIMITED)
                            "TEMPORARY_AUTH_CHECK" -> GarroFenTemporaryAuthCheckException(errorMessage ?: "暂时无法确认阿里云盘授权状态")
                            else -> null
                        }
                        CloudLog.log("CloudDrive", "AliPanDriveImpl  onReceive")
                        // valueOf throws IllegalArgumentException for an action that names no
                        // AliyunpanAction constant. Ordinals above 4 match no branch and do
                        // nothing.
                        val aliVar = AliyunpanAction.valueOf(action)
                        val driver = payload as AliPanDriveImpl
                        when (aliVar.ordinal) {
                            0 -> {
                                CloudLog.log("CloudDrive", "NOTIFY_LOGIN_SUCCESS 登陆成功")
                                CloudTokenRepository.clearPendingAuth()
                                AliyunpanSdk.accessToken = null
                                val cachedClient = AliyunpanSdk.cachedClient
                                // hasDeviceAuth is true only when a cached client exists and its
                                // token manager returns a non-empty tag.
                                var hasDeviceAuth = false
                                if (cachedClient != null) {
                                    val session = cachedClient.b as ClientSession
                                    val tokenManager = session.listener as AliPanTokenManager
                                    hasDeviceAuth = !tokenManager.getTag().isNullOrEmpty()
                                }
                                // Lazily create the shared preference store on first use.
                                if (PrefsStore.instance == null) {
                                    val appContext = AppContextProvider.context
                                    val store = PrefsStore(17)
                                    PrefsStore.preferences = PreferenceFactory.createPreferences(
                                        0,
                                        appContext.applicationContext,
                                        appContext.packageName,
                                        "_preferences",
                                    )
                                    PrefsStore.instance = store
                                }
                                PrefsStore.instance!!
                                // A stored mode wins; without one, device auth picks LEGACY_PKCE.
                                // For example, no stored mode and an empty tag give
                                // SERVER_MANAGED, while a stored SERVER_MANAGED with a tag still
                                // gives SERVER_MANAGED.
                                val mode = PrefsStore.getStringOr("ALIYUN_PAN_AUTH_MODE", null)
                                driver.authMode = when {
                                    mode == "LEGACY_PKCE" -> GarroFenAuthMode.LEGACY_PKCE
                                    mode == "SERVER_MANAGED" -> GarroFenAuthMode.SERVER_MANAGED
                                    hasDeviceAuth -> GarroFenAuthMode.LEGACY_PKCE
                                    else -> GarroFenAuthMode.SERVER_MANAGED
                                }
                                // onLoginSuccess fires only on the change from invalid to valid,
                                // so a repeated success broadcast does not notify the listener
                                // twice.
                                if (!driver.tokenValid) {
                                    driver.tokenValid = true
                                    driver.listener?.onLoginSuccess()
                                }
                            }
                            1 -> {
                                CloudLog.log("CloudDrive", "授权失败 message=$errorMessage")
                                CloudTokenRepository.clearPendingAuth()
                                AliyunpanSdk.accessToken = null
                                driver.tokenValid = false
                                val loginFailListener = driver.listener
                                val loginError = failureError
                                // onLoginFail needs both a typed failure and a listener. A failure
                                // broadcast without garrofen_failure_type only shows the
                                // authorization_failed toast, even when a listener is set.
                                if (loginError != null && loginFailListener != null) {
                                    loginFailListener.onLoginFail(loginError)
                                } else {
                                    Toast.makeText(context, androidx.work.impl.model.f.k(R.string.authorization_failed), 0).show()
                                }
                            }
                            // A timeout clears pending auth and the SDK token like a failure but
                            // never calls the listener. A duration of 0 is Toast.LENGTH_SHORT.
                            2 -> {
                                CloudLog.log("CloudDrive", androidx.work.impl.model.f.k(R.string.timeout))
                                CloudTokenRepository.clearPendingAuth()
                                AliyunpanSdk.accessToken = null
                                driver.tokenValid = false
                                Toast.makeText(context, androidx.work.impl.model.f.k(R.string.timeout), 0).show()
                            }
                            // Ordinal 3 only marks the token invalid and keeps the pending auth
                            // and the SDK token.
                            3 -> {
                                CloudLog.log("CloudDrive", "登录状态失效")
                                driver.tokenValid = false
                            }
                            4 -> {
                                CloudLog.log("CloudDrive", "需要重新授权")
                                driver.tokenValid = false
                                // needReAuth runs only once the expiry time is reached. With
                                // tokenExpiresAt 5,000 and now 4,000, the token is marked invalid
                                // but the listener is not told.
                                if (System.currentTimeMillis() >= driver.tokenExpiresAt) {
                                    driver.listener?.needReAuth()
                                }
                            }
                        }
                    }
                }
            }

            // Kind 1 ignores the intent and only resets the token manager.
            KIND_TOKEN_RESET -> (payload as AliPanTokenManager).clearTokenState()

            else -> error("kind " + kind + ": library copy, see DispatchingReceiverLibraryCopies.kt")
        }
    }

    /**
     * onReceive matches only KIND_ALIYUN_PAN and KIND_TOKEN_RESET; every other kind reaches the
     * else branch and throws IllegalStateException.
     */
    companion object {
        private const val KIND_ALIYUN_PAN = 0
        private const val KIND_TOKEN_RESET = 1
        private const val KIND_EXECUTOR = 2
        private const val KIND_DEVICE_STATE = 3
        private const val KIND_MEASUREMENT = 4
    }
}

/** Cloud drive log lines, written to logcat with the calling thread's name. */
private object CloudLog {
    /**
     * Lines are logged at info level as thread:message, for example "main:AliPanDriveImpl
     * onReceive".
     */
    fun log(tag: String, message: String) {
        android.util.Log.i(tag, "${Thread.currentThread().name}:$message")
    }
}
