package com.lp.channel.china.cloud

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The WebView client of BaiduPanWebAuthActivity (kind 1): a navigation to the app's redirect URI
 * is handed to the activity (BaiduPanWebAuthActivity.handleRedirect) instead of being loaded;
 * every other page loads in the WebView.
 */
class AuthWebViewClient(private val activity: BaiduPanWebAuthActivity, private val kind: Int) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        handle(request.url)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean =
        handle(url?.let { Uri.parse(it) })

    private fun handle(uri: Uri?): Boolean = when (kind) {
        1 -> BaiduPanWebAuthActivity.handleRedirect(activity, uri)
        else -> throw IllegalArgumentException("Unknown web view client kind $kind")
    }
}
