package net

import android.content.Context
import com.lp.diary.time.lock.application.LockTimeApplication
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Client for the app's own account and order server. The server's base URL is a setting
 * (shared preferences "app_server", key "base_url"); without one every request fails at once, so
 * callers see no account and no VIP.
 */
object AppInfoUtil {
    const val PREFS_NAME = "app_server"
    const val KEY_BASE_URL = "base_url"

    @JvmStatic
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /** The configured base URL without a trailing slash, or "" when none is set. */
    @JvmStatic
    fun baseUrl(): String {
        val app = LockTimeApplication.instance ?: return ""
        val url = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null)
        return url?.trim()?.trimEnd('/') ?: ""
    }

    /** path ("/user/userInfo") joined to the configured base URL; "" when no server is set. */
    @JvmStatic
    fun buildUrl(path: String): String {
        val base = baseUrl()
        if (base.isEmpty()) return ""
        return base + (if (path.startsWith("/")) path else "/$path")
    }

    /** POSTs params as a form; the reply (or the failure) goes to callback on OkHttp's thread. */
    @JvmStatic
    fun post(url: String, params: Map<String, String>, callback: Callback) {
        val request = try {
            val form = FormBody.Builder()
            for ((k, v) in params) form.add(k, v)
            Request.Builder().url(url).post(form.build()).build()
        } catch (e: IllegalArgumentException) {
            // No server configured or a bad URL: report the failure like an unreachable server.
            val call = client.newCall(Request.Builder().url("http://app-server.invalid/").build())
            callback.onFailure(call, IOException("app server not configured: $url", e))
            return
        }
        client.newCall(request).enqueue(callback)
    }

    @JvmStatic
    fun postRequest(url: String, params: Map<String, String>, callback: Callback) = post(url, params, callback)

}
