/*
 * Runs Baidu's standard OAuth login inside a WebView. onCreate reads the app key, redirect URI,
 * scope and state from the intent, builds the authorize URL that asks for an authorization code,
 * and loads it. If the activity is being recreated or a parameter is empty, it clears the shared
 * BaiduAuthSession callback and pending request, posts an error to the UI thread and finishes.
 * handleRedirect matches an incoming URI against the stored redirect scheme and, on a match,
 * passes the URI to BaiduAuthSession.onAuthorized and closes the page.
 */
package com.lp.channel.china.cloud

import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.core.view.ViewCompat
import app.callbacks.BackPressCallback
import app.ui.dispatch.DispatchHolder
import app.tasks.CallbackRunnable as TaskRunnable

/**
 * 百度网盘使用标准 OAuth 网页授权时使用的 Activity。
 */
class BaiduPanWebAuthActivity : ComponentActivity() {
    /**
     * Kept so onDestroy can destroy it; it is null until onCreate reaches the WebView step, and
     * again after onDestroy.
     */
    var webView: WebView? = null
    /**
     * handleRedirect sets this to true when a URI with the redirect scheme arrives; it stays false
     * otherwise.
     */
    var callbackReceived = false
    private var redirectScheme: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this activity as the lifecycle owner ties the callback to it, so the dispatcher
        // drops it when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(4, this))
        // The status bar is made transparent and drawn by the window, and the white decor
        // background shows through it.
        @Suppress("DEPRECATION")
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.setBackgroundColor(Color.WHITE)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // On API 30 and above, the same light appearance is also set through the insets
        // controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        }

        // Saved state means the system recreated the activity, so the login is not resumed; the
        // waiting callback gets an "authorization interrupted" error instead.
        if (savedInstanceState != null) {
            val error = IllegalStateException("百度网盘授权已中断")
            // 取出并清除授权回调，在主线程上报错误
            val callback = BaiduAuthSession.callback
            // The callback is read before the session fields are cleared, so the error still
            // reaches it while the session is left empty for the next attempt.
            BaiduAuthSession.callback = null
            BaiduAuthSession.pendingRequest = null
            runOnUiThread(TaskRunnable(callback, 23, error))
            finish()
            return
        }

        // orEmpty turns a missing extra into "", so the check below treats missing and empty
        // values alike; a value of only spaces still passes.
        val appKey = intent.getStringExtra("app_key").orEmpty()
        val redirectUri = intent.getStringExtra("redirect_uri").orEmpty()
        val scope = intent.getStringExtra("scope").orEmpty()
        val state = intent.getStringExtra("state").orEmpty()
        // If any of the four values is empty, the same error path as above runs, with a
        // "parameters missing" message.
        if (appKey.isEmpty() || redirectUri.isEmpty() || scope.isEmpty() || state.isEmpty()) {
            val error = IllegalStateException("百度网盘授权参数缺失")
            val callback = BaiduAuthSession.callback
            BaiduAuthSession.callback = null
            BaiduAuthSession.pendingRequest = null
            runOnUiThread(TaskRunnable(callback, 23, error))
            finish()
            return
        }

        redirectScheme = Uri.parse(redirectUri).scheme
        // response_type=code asks for an authorization code; state is sent so that it comes back
        // on the redirect, and appendQueryParameter encodes each value.
        val authUri = Uri.parse("https://openapi.baidu.com/oauth/2.0/authorize")
            .buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", appKey)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("scope", scope)
            .appendQueryParameter("display", "mobile")
            .appendQueryParameter("state", state)
            .build()

        // Only the scheme and scope are logged; the app key and state are left out.
        val content = "start baidu standard oauth, redirectScheme:$redirectScheme, scope:$scope"
        Log.i("BaiduPanWebAuthActivity", Thread.currentThread().name + ":" + content)

        webView = WebView(this).apply {
            setBackgroundColor(Color.WHITE)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // JavaScript and DOM storage stay on for the login page, while file and content access
            // are off.
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            webViewClient = AuthWebViewClient(this@BaiduPanWebAuthActivity, 1)
            ViewCompat.setOnApplyWindowInsetsListener(this, DispatchHolder(17))
        }
        // The view is attached before loading so the page renders inside this activity.
        setContentView(webView)
        webView?.loadUrl(authUri.toString())
    }

    override fun onDestroy() {
        // destroy frees the WebView's resources, and the field is cleared so no later code reaches
        // the destroyed view.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        const val requestCode = 0

        /**
         * 若 uri 为授权回调地址则交给授权会话处理并关闭页面。
         */
        @JvmStatic
        fun handleRedirect(activity: BaiduPanWebAuthActivity, uri: Uri?): Boolean {
            if (uri != null && uri.scheme == activity.redirectScheme) {
                Log.i(
                    "BaiduPanWebAuthActivity",
                    Thread.currentThread().name + ":baidu standard oauth callback received"
                )
                activity.callbackReceived = true
                BaiduAuthSession.onAuthorized(activity, uri)
                activity.finish()
                return true
            }
            return false
        }
    }
}
