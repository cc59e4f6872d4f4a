package webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps link navigation inside the WebView it is set on: a tapped link is loaded by that same
 * WebView. [kind] names the screen that set it (0 the simple web page, 1 the online long-text
 * page, 2 the backup help text); all of them load links the same way.
 */
class UrlLoadingWebViewClient(val kind: Int) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        view.loadUrl(request.url.toString())
        return true
    }
}
