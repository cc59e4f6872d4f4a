/*
 * Shows the privacy policy or the user agreement as a web page in a WebView built in code and
 * added to the ly_webview container. The POLICY_TYPE extra picks the page, and DiffManager's
 * DiffHandle is created on first use and told which document is loading. After the load starts, a
 * connectivity check shows a long toast when no usable network is found. The back key walks the
 * WebView history, and onDestroy empties, detaches and destroys the WebView.
 */
package com.lp.diary.time.lock.feature.privacy

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import java.util.Locale

/**
 * Shows the privacy policy or the user agreement in a WebView.
 */
class NetPrivacyPageActivity : AppCompatActivity() {
    private var webView: WebView? = null
    private var webContainer: FrameLayout? = null
    /**
     * The default is replaced in onCreate by the extra, which may be null; null also leads to the
     * privacy page.
     */
    private var policyType: String? = "POLICY_PRIVACY"// default privacy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        // get the policy type which from the intent
        policyType = intent.getStringExtra("POLICY_TYPE")
        webContainer = findViewById<FrameLayout>(R.id.ly_webview)

        // Created with the activity context and owned by this activity until onDestroy releases
        // it.
        webView = WebView(this);
        val webSettings = webView!!.settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.blockNetworkImage = false
        // Set before any loadUrl, so the client is in place for the first page.
        webView!!.webViewClient = PrivacyWebViewClient()
        webContainer!!.addView(webView)

        var diffHandle: DiffHandle? = DiffManager.diffHandle
        if (diffHandle == null) {
            // create the channel's handle on first use
            diffHandle = try {
                (if (!StringUtil.isSameText("china", "china")) Class.forName("com.lp.channel.google.GoogleHandle")
                else DefaultDiffHandle::class.java).newInstance() as DiffHandle
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Null is stored on failure, so a later onCreate retries the creation.
            DiffManager.diffHandle = diffHandle
        }

        // Only an exact, case-sensitive "POLICY_USER" picks the agreement; any other value or a
        // missing extra gives the privacy policy.
        if(policyType != null && policyType.equals("POLICY_USER")) { // user agreement
            diffHandle!!.loadUserAgreement();
            webView!!.loadUrl("https://docs.example/doc/user-agreement");
        } else { // default privacy
            diffHandle!!.loadPolicy();
            webView!!.loadUrl("https://docs.example/doc/privacy-policy");
        }
        // The check runs after loadUrl, so the page load starts whatever the network state is.
        val type = getAPNType(this)
        var msg: String? = ""
        // if not any netword
        if (type == TYPE_NET_STATE) {
            msg = "网络不佳，请检查网络"
            // The toast uses the application context; the !! throws if the application instance is
            // not set.
            val contextApp = LockTimeApplication.instance!!
            Toast.makeText(contextApp, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Maps the active network to a companion code. No active network gives TYPE_NET_STATE, mobile
     * gives TYPE_CMNET or TYPE_CMWAP, and Wi-Fi gives TYPE_WIFI. Any other connection type keeps
     * TYPE_NET_STATE, so for example an ethernet link also triggers the toast. The context must be
     * non-null.
     */
    private fun getAPNType(context: Context?): Int {
        var netType = TYPE_NET_STATE
        val connectManager =
            context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectManager.activeNetworkInfo
            ?: return netType
        val nType = networkInfo.type
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            // The comparison ignores case; a null extraInfo yields null, which is not equal, so
            // the result is TYPE_CMWAP.
            if (networkInfo.extraInfo?.lowercase(Locale.getDefault()) == "cmnet") {
                netType = TYPE_CMNET
            } else {
                netType = TYPE_CMWAP
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = TYPE_WIFI
        }
        return netType
    }

    override fun onDestroy() {
        if (webView != null) {
            // The blank page and cleared history stop the old content before the view is taken out
            // of its container and destroyed.
            webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView?.setTag(null)
            webView?.clearHistory()
            (webView!!.parent as ViewGroup).removeView(webView)
            webView?.destroy()
            // Cleared so the null check skips this teardown if it runs again.
            webView = null
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the WebView has history, back goes to the previous page; only when none is left
        // does the activity handle the key and close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView!!.canGoBack()) {
            webView!!.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /** The network is not optimistic. Please check the network. */
        private const val TYPE_NET_STATE = -1

        /** WIFI network  */
        private const val TYPE_WIFI = 1

        /** CMWAP network  */
        private const val TYPE_CMWAP = 2

        /** CMNET network  */
        private const val TYPE_CMNET = 3

        /** None network  */
        const val TYPE_NONE = 0
    }

}
