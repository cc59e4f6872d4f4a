/*
 * Shows a long legal text from the web inside a WebView added at runtime to a container of the
 * inflated layout. A string intent extra selects which of three URLs to load, and onDestroy tears
 * the WebView down in a fixed order. The webView field links its creation in onCreate with the
 * cleanup in onDestroy.
 */
package com.lp.diary.time.lock.feature.privacy

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.impl.model.f
import com.google.android.gms.internal.measurement.D1_2
import com.google.common.reflect.TaggedLayoutBinding
import com.lp.diary.time.lock.R
import app.callbacks.BackPressCallback
import app.common.util.ColorResolver
import app.darkmode.DarkModeChecker
import app.launch.BaseActivity
import app.theme.ThemeColors
import app.toast.ToastHelper
import app.ui.insets.ScreenInfo
import app.util6.ErrorReporter
import webview.UrlLoadingWebViewClient

class OnlineLongTextPageActivity : BaseActivity() {
    private lateinit var binder: TaggedLayoutBinding
    var webView: WebView? = null

    /**
     * The initial value is replaced in onCreate, where a missing extra makes it null.
     */
    private var contentType: String? = "POLICY_PRIVACY"

    companion object {
        private val defaultValue: Int = 0
    }

    override fun applyTheme(colors: ThemeColors) {}

    override fun getScreenInfo(): ScreenInfo {
            val root = binder.d as ConstraintLayout
            return ScreenInfo(this, root, root, notNeedStatusBarPadding = true, notNeedNavigationBarPadding = true)
        }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = LayoutInflater.from(this).inflate(R.layout.activity_online_long_text_page, null, false)
        val webContainer =
            D1_2.n(R.id.web_container, view) as FrameLayout?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.web_container),
                )
        val layout = view as ConstraintLayout
        binder = TaggedLayoutBinding(24, layout, webContainer, layout)
        setContentView(layout)

        val bgColor = ColorResolver.resolveColor(R.color.md_theme_surfaceContainerLowest)
        (binder.d as ConstraintLayout).setBackgroundColor(bgColor)

        contentType = intent.getStringExtra("CONTENT_TYPE")

        webView = WebView(this)
        val settings = webView!!.settings
        // DOM storage and JavaScript are on and network images are not blocked, so script-driven
        // pages can render.
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.blockNetworkImage = false
        webView!!.webViewClient = UrlLoadingWebViewClient(1)
        (binder.c as FrameLayout).addView(webView)

        // Matching is exact; a null or unknown value, for example lowercase policy_user, loads no
        // page and leaves the container empty.
        if (contentType != null && contentType == "POLICY_USER") {
            webView!!.loadUrl(ErrorReporter.instance.userAgreementUrl)
        } else if (contentType != null && contentType == "POLICY_PRIVACY") {
            webView!!.loadUrl(ErrorReporter.instance.privacyPolicyUrl)
        } else if (contentType != null && contentType == "POLICY_PREMIUM") {
            webView!!.loadUrl(ErrorReporter.instance.premiumAgreementUrl)
        }

        // Back presses go to BackPressCallback, registered with this activity as lifecycle owner
        // so it is removed when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(5, this))

        // When getNightMode returns -1, a warning toast recommends dark mode.
        if (DarkModeChecker.getNightMode(this) == -1) {
            ToastHelper.showWarn(f.k(R.string.dark_mode_recommended), true)
        }
    }

    override fun onDestroy() {
        // The view is blanked and its history cleared before it is detached and destroyed; the
        // parent cast requires it to still be in the container.
        webView?.let {
            it.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            it.tag = null
            it.clearHistory()

            (it.parent as ViewGroup).removeView(webView)
            // destroy comes after removal from the parent, as WebView requires, and the field is
            // nulled so a later pass skips this block.
            it.destroy()
            webView = null
        }
        super.onDestroy()
    }
}
