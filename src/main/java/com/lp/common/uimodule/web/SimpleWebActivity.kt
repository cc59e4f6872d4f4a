/*
 * Shows one web page in a WebView built in code and placed in the container view, taking the
 * address from the intent's URL extra. onCreate pads the root for the system bars, enables
 * JavaScript and DOM storage, loads the page and registers a back-press callback, then shows a
 * warning toast when the device has no WebView package. onDestroy tears the WebView down before
 * the activity's own teardown runs.
 */
package com.lp.common.uimodule.web

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.impl.model.f
import app.callbacks.BackPressCallback
import com.lp.common.uimodule.R
import app.darkmode.DarkModeChecker
import app.toast.ToastHelper
import app.common.util.setStatusBarFromView
import webview.UrlLoadingWebViewClient

class SimpleWebActivity : AppCompatActivity() {
    var container: FrameLayout? = null
    //定义WebView对象
    var webView: WebView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val root = findViewById<ConstraintLayout>(R.id.root)
        root.setBackgroundColor(ContextCompat.getColor(this, R.color.md_theme_surface))
        setStatusBarFromView(root, true)
        // The page keeps clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }

        //获取intent数据
        val uuid = intent.getStringExtra("URL")
        this.container = findViewById(R.id.container)
        webView = WebView(this)
        val webSetting = webView!!.settings
        webSetting.domStorageEnabled = true
        webSetting.setJavaScriptEnabled(true)
        webSetting.blockNetworkImage = false

        webView!!.setWebViewClient(UrlLoadingWebViewClient(0))
        container!!.addView(webView)
        // Without a URL extra the WebView stays blank.
        if (uuid != null) {  //加载URL
            webView!!.loadUrl(uuid)
        }
        this.onBackPressedDispatcher.addCallback(
            this, BackPressCallback(3, this)
        )
        // -1 when the system has no WebView package to render the page with.
        val colorLevel = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && WebView.getCurrentWebViewPackage() == null) -1 else DarkModeChecker.getNightMode(this).coerceAtLeast(0)
        // getCurrentWebViewPackage exists only from Android O, so older devices skip that check;
        // the night-mode value is clamped at 0, so a result of -1 from it becomes 0 and only a
        // missing WebView package shows the warning.
        if(colorLevel==-1){
            ToastHelper.warn(f.k(R.string.err3), true)
        }
    }

    override fun onDestroy() {
        if (webView != null) {
            // Blanks the page, clears the history and detaches the view before destroy; the cast
            // assumes the WebView still has a parent.
            webView!!.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView!!.setTag(null)
            webView!!.clearHistory()
            (webView!!.parent as ViewGroup).removeView(webView)
            webView!!.destroy()
            // Clearing the field makes a repeated onDestroy skip this block.
            webView = null
        }
        super.onDestroy()
    }
}
