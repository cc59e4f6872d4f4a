/*
 * A startup Runnable with two jobs chosen by kind. Kind 0 creates and registers the WeChat API
 * object and publishes it in WechatApiHolder.api, where later login calls read it. Any other kind
 * blocks until ImportReadinessGate is no longer running or has finished, then checks pending
 * third-party imports and posts the outcome to the main thread as a StartupResultRunnable.
 */
package app.china

import android.os.Handler
import android.os.Looper
import app.backup.thirdparty.ImportReadinessGate
import app.backup.thirdparty.ThirdPartyImporter
import app.startup.StartupResultRunnable
import com.lp.diary.time.lock.application.LockTimeApplication
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import layout.PreferenceFactory

class AppStartupRunnable(
    private val application: LockTimeApplication,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val api = WXAPIFactory.createWXAPI(application, "YOUR_WECHAT_APP_ID", true)
                api.registerApp("YOUR_WECHAT_APP_ID")
                WechatApiHolder.api = api


                PreferenceFactory.logOnThread(
                    Thread.currentThread().name,
                    ":微信 SDK 注册完成 - AppID: YOUR_WECHAT_APP_ID",
                    "WechatLoginManager"
                )
            }

            else -> {
                // 阻塞等待，直到挂起状态结束
                val gate = ImportReadinessGate.state
                gate.lock.lock()
                try {
                    // The loop re-checks the condition after every wakeup, and
                    // awaitUninterruptibly means an interrupt does not end the wait, so the
                    // calling thread stays blocked until signalled.
                    while (gate.running && !gate.finished) {
                        gate.available.awaitUninterruptibly()
                    }
                } finally {
                    gate.lock.unlock()
                }
                // Start is allowed only when recovery succeeds and no import is still pending
                // afterwards, and the gate is reset only in that case.
                val canStart = ThirdPartyImporter.tryRecoverPendingImport(application) && !ThirdPartyImporter.hasPendingImport(application)
                if (canStart) {
                    ImportReadinessGate.resetState()
                }
                Handler(Looper.getMainLooper()).post(StartupResultRunnable(canStart, application))
            }
        }

    }
}
