/*
 * Receives WeChat payment results in an activity that shows no UI and finishes after each intent
 * or response. The SDK's handleIntent calls onResp, which takes and clears
 * WeChatPaymentHandler.pendingCallback and reports success, cancel or failure to it. When a
 * success arrives with no callback stored, it sets PaySuccessFlagHolder.wechatPaySuccessPending
 * instead, so the result can still be acted on later.
 */
package com.lp.diary.time.lock.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import payment.WeChatPaymentHandler
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import pay.PaySuccessFlagHolder

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
        // An intent without WeChat's data reaches no onResp: the screen ends here all the same.
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp?) {
        try {
            Log.w("WXPayEntryActivity", "onResp: errCode=${resp?.errCode}, errStr=${resp?.errStr}, type=${resp?.type}")
            // 处理微信支付回调
            if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // 获取并清空待处理的回调
                // 进程被系统回收再重建时 pendingCallback 会被重置为 null，支付成功后刷新失败
                val callback = WeChatPaymentHandler.pendingCallback
                // Cleared before dispatch, so a repeated response cannot call the same callback
                // twice.
                WeChatPaymentHandler.pendingCallback = null

                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        Log.w("WXPayEntryActivity", "微信支付成功")
                        if (callback != null) {
                            callback.startCloudSync("wechat_pay_success")
                        } else {
                            // pendingCallback 被系统回收了（进程重建），
                            // 设置 paySuccessPending 标记，Activity 恢复时再刷新
                            Log.w("WXPayEntryActivity", "pendingCallback 为空（进程重建），设置 paySuccessPending 标记")
                            // Only the success case records the flag; a cancel or failure with no
                            // stored callback ends after logging.
                            PaySuccessFlagHolder.wechatPaySuccessPending = true
                        }
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        Log.w("WXPayEntryActivity", "微信支付取消")
                        callback?.cancel()
                    }
                    else -> {
                        Log.e("WXPayEntryActivity", "微信支付失败: errCode=${resp.errCode}, errStr=${resp.errStr}")
                        callback?.onFailure("微信支付失败")
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("WXPayEntryActivity", "onResp 处理异常: ${e.message}")
            // 异常时也清理 pendingCallback
            val callback = WeChatPaymentHandler.pendingCallback
            // The callback is read again here rather than reused, because the exception may have
            // come before or after the earlier clearing; if the clearing already ran, nothing is
            // notified.
            callback?.onFailure("微信支付结果处理异常")
            WeChatPaymentHandler.pendingCallback = null
        }
        // Reached on every path, including after the catch, so the activity closes whatever the
        // outcome.
        finish()
    }
}
