/*
 * Handles the WeChat login choices on the login screen, chosen by kind. Kind 0 receives the tapped
 * card and runs a TaskDispatcher bound to the activity once the agreement checkbox is checked,
 * otherwise it shows a toast. Any other kind receives the mode picked in WechatLoginModeDialog.
 * APP sends an authorization request through the API object that AppStartupRunnable stores in
 * WechatApiHolder, and SCAN opens the scan-login screen for a result. Failures before sending go
 * through ChinaLoginMessageCallback, which runs ActionTask on the UI thread.
 */
package app.china

import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.lp.channel.china.ChinaLoginActivity
import com.lp.channel.china.R
import com.lp.channel.china.WechatLoginModeDialog.Mode
import com.lp.channel.china.WechatScanLoginActivity
import com.lp.diary.time.lock.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbiz.a_2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import app.callbacks.DispatchingHandler
import app.dialog2.TaskDispatcher
import layout.PreferenceFactory

class WechatLoginModeHandler(
    private val activity: ChinaLoginActivity,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                val card = obj as MaterialCardView
                val callback = TaskDispatcher(18, activity)
                val uiState = activity.binding
                if (!(uiState.checkBox as MaterialCheckBox).isChecked) {
                    Toast.makeText(activity, activity.getString(R.string.before_emile), Toast.LENGTH_SHORT).show()
                } else {
                    callback.invoke()
                }
            }

            else -> {
                val mode = obj as Mode
                when (mode) {
                    Mode.APP -> {
                        val callback = ChinaLoginMessageCallback(activity, 1)

                        val wxApi = WechatApiHolder.api
                        // A null api means nothing has been stored in WechatApiHolder yet, so the
                        // failure goes straight to the callback with no user info and no request
                        // is sent.
                        if (wxApi == null) {
                            callback.invoke(false, androidx.work.impl.model.f.k(R.string.wechat_sdk_not_initialized), null)
                            return
                        }

                        if (!wxApi.isWXAppInstalled) {
                            Log.e("WechatLoginManager", Thread.currentThread().name + ":微信未安装 localizedMessage:null")
                            callback.invoke(false, androidx.work.impl.model.f.k(R.string.wechat_not_installed), null)
                            return
                        }


                        // Parks the callback on WXEntryActivity before sending, so the
                        // authorization response arriving there can reach this flow. The
                        // assignment replaces any earlier pending callback.
                        WXEntryActivity.pendingAuthCallback = DispatchingHandler(10, callback)

                        val req = SendAuth.Req()
                        // snsapi_userinfo requests profile authorization, and state is built by
                        // a_2.j from the current time and the wechat_login_ prefix.
                        req.scope = "snsapi_userinfo"
                        req.state = a_2.j(System.currentTimeMillis(), "wechat_login_")

                        wxApi.sendReq(req)

                        PreferenceFactory.logOnThread(Thread.currentThread().name, ":微信登录授权请求已发送", "WechatLoginManager")

                    }

                    Mode.SCAN -> {
                        val scanIntent = Intent(activity, WechatScanLoginActivity::class.java)
                        // 3201 is the request code that identifies this result when the scan
                        // screen returns to the activity.
                        activity.startActivityForResult(scanIntent, 3201)
                    }
                }
            }
        }

    }
}
