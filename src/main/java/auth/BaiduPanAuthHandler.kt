package auth

import android.app.Activity
import android.net.Uri
import com.lp.channel.china.cloud.BaiduAuthSession

/**
 * Takes the Baidu Netdisk sign-in callback that BaiduPanAuthActivity receives and hands its URI to
 * the web authorization in progress (BaiduAuthSession), which answers the waiting login. An intent
 * without data carries no callback and leaves the session as it is.
 */
object BaiduPanAuthHandler {
    fun handleBaiduPanAuthCallback(activity: Activity, uri: Uri?) {
        if (uri != null) BaiduAuthSession.onAuthorized(activity, uri)
    }
}
