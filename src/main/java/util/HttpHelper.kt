package util

import net.AppInfoUtil
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Form POSTs to the app's own server through [AppInfoUtil]'s client. Only the path of [url] is
 * kept: the host is always the server configured in the settings.
 */
object HttpHelper {
    @JvmStatic
    fun request(url: String, params: Map<String, String>, callback: Callback) {
        val path = url.toHttpUrlOrNull()?.encodedPath ?: url
        AppInfoUtil.post(AppInfoUtil.buildUrl(path), params, callback)
    }
}
