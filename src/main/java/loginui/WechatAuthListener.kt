package loginui

import android.graphics.BitmapFactory
import android.view.View
import app.china.WechatStatusRunnable
import com.lp.channel.china.WechatScanLoginActivity
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener

/**
 * Follows a WeChat QR-code authorisation for [activity]: shows the code, notes the scan, and hands
 * the auth code to the waiting login callback, as the in-app WeChat sign-in does.
 */
class WechatAuthListener(private val activity: WechatScanLoginActivity) : OAuthListener {

    override fun onAuthGotQrcode(qrcodeImgPath: String?, imgBuf: ByteArray?) {
        activity.runOnUiThread {
            val bitmap = when {
                imgBuf != null && imgBuf.isNotEmpty() -> BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.size)
                qrcodeImgPath != null -> BitmapFactory.decodeFile(qrcodeImgPath)
                else -> null
            }
            activity.progressBar.visibility = View.GONE
            if (bitmap == null) {
                activity.showError(activity.getString(R.string.lp_china_err_login_failed))
            } else {
                activity.ivQrCode.setImageBitmap(bitmap)
                activity.tvStatus.text = activity.getString(R.string.login_scan_loading_text)
            }
        }
    }

    override fun onQrcodeScanned() {
        activity.runOnUiThread { activity.progressBar.visibility = View.VISIBLE }
    }

    override fun onAuthFinish(errCode: OAuthErrCode?, authCode: String?) {
        activity.authCompleted = true
        activity.runOnUiThread {
            if (errCode == OAuthErrCode.WechatAuth_Err_OK && !authCode.isNullOrEmpty()) {
                WechatStatusRunnable(activity, 4).run()
                // Read and cleared first, so the code reaches the waiting sign-in at most once.
                val callback = WXEntryActivity.pendingAuthCallback
                WXEntryActivity.pendingAuthCallback = null
                callback?.invoke(authCode, 0)
                activity.finish()
            } else {
                activity.showError(activity.getString(R.string.lp_china_err_login_failed))
            }
        }
    }
}
