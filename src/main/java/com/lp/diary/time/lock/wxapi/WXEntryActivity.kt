/*
 * Receives WeChat callbacks in an activity that shows no UI and closes after each delivery.
 * onCreate and onNewIntent pass the intent to the SDK's handleIntent, which calls back into
 * onResp. An authorization response goes to the handler stored in pendingAuthCallback, and a
 * payment response goes to WeChatPaymentHandler.pendingCallback as a fallback. Both callbacks are
 * static fields that are cleared before use, so each is invoked at most once and a later response
 * finds nothing to call.
 */
package com.lp.diary.time.lock.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.callbacks.DispatchingHandler
import android.util.Log
import payment.WeChatPaymentHandler
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信回调 Activity，包名/类名固定为 com.lp.diary.time.lock.wxapi.WXEntryActivity。
 * 1. 授权回调：在 onResp 中通过 IWXAPIEventHandler 接收授权结果（code）。
 * 2. 支付回调（兜底）：同时处理支付结果。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent depends on it being set already, which holds because
     * onNewIntent is only delivered to an instance that has been created.
     */
    private lateinit var api: IWXAPI

    /**
     * 处理完微信回调后直接 finish()，不显示任何 UI。
     */

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
        // An intent without WeChat's data reaches no onResp: the screen ends here all the same.
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        // 不需要处理来自微信的请求
    }

    override fun onResp(resp: BaseResp?) {
        val errCode = resp?.errCode
        val type = resp?.type
        Log.w("WXEntryActivity", "onResp: errCode=$errCode, type=$type")

        when (resp) {
            // ---- 授权回调（SendAuth.Resp）----
            is SendAuth.Resp -> {
                // Taken and cleared before any branch runs, so a failed or cancelled response also
                // consumes the callback.
                val callback = com.lp.diary.time.lock.wxapi.WXEntryActivity.pendingAuthCallback
                com.lp.diary.time.lock.wxapi.WXEntryActivity.pendingAuthCallback = null

                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        Log.w("WXEntryActivity", "微信授权成功")
                        // Only success passes the authorization code; every other outcome passes
                        // null along with the error code, which lets the caller tell a cancel from
                        // a denial.
                        callback?.invoke(resp.code, resp.errCode)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        Log.w("WXEntryActivity", "用户取消微信授权")
                        callback?.invoke(null, resp.errCode)
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        Log.e("WXEntryActivity", "微信授权被拒绝")
                        callback?.invoke(null, resp.errCode)
                    }
                    else -> {
                        Log.e("WXEntryActivity", "微信授权失败: errCode=${resp.errCode}")
                        callback?.invoke(null, resp.errCode)
                    }
                }
            }
            // ---- 支付回调：兜底处理 ----
            else -> {
                // Responses that are neither authorization nor payment are only logged before the
                // final finish.
                if (resp?.type == com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_PAY_BY_WX) {
                    Log.w("WXEntryActivity", "WXEntryActivity 收到支付回调（兜底）")
                    val callback = WeChatPaymentHandler.pendingCallback
                    // Cleared before dispatch, as in the payment activity, so whichever activity
                    // receives the result first is the only one to notify the callback.
                    WeChatPaymentHandler.pendingCallback = null
                    when (resp.errCode) {
                        BaseResp.ErrCode.ERR_OK -> callback?.startCloudSync("wechat_pay_success")
                        BaseResp.ErrCode.ERR_USER_CANCEL -> callback?.cancel()
                        else -> callback?.onFailure("微信支付失败")
                    }
                }
            }
        }
        // 不显示任何界面，直接结束
        finish()
    }

    companion object {
        /**
         * 待处理的授权回调，收到授权响应后自动取出并清空。
         */
        var pendingAuthCallback: DispatchingHandler? = null
    }
}
