/*
 * Packs several unrelated callbacks into one function object, chosen by kind and all built around
 * the string value. Kind 0 filters map entries by key, 1 themes a dialog and puts value in its
 * message, 2 renders value as HTML in a dialog's WebView, 3 cuts a substring of value, and any
 * other kind matches files. Each branch casts p1 to the type it expects, so a mismatched argument
 * throws ClassCastException.
 */
package com.lp.diary.time.lock.feature.backup

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.lp.diary.time.lock.R
import java.io.File
import per.goweii.layer.dialog.DialogLayer
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import webview.UrlLoadingWebViewClient

class BackupCallback(
    val value: String,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            // Keeps an entry only when its key differs from value: with value "a", entries "a"→1
            // and "b"→2 give false and true.
            val boundary = p1 as Map.Entry<*, *>
            boundary.key != value
        }
        1 -> {
            val layer = p1 as DialogLayer
            val d = layer.R_4().f() as ViewGroup
            d.findViewById<TextView>(R.id.message).apply {
                setText(value)
                typeface = Typeface.MONOSPACE
            }
            // The content and cancel colours come from the current theme, or from the default
            // theme when the current one is not ThemeColors.
            d.findViewById<TextView>(R.id.content).setTextColor(
                ((ThemeTransitionManager.currentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).subtitleColor
            )
            d.findViewById<TextView>(R.id.cancel).setTextColor(
                ((ThemeTransitionManager.currentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).baseColor
            )
            Unit
        }
        2 -> {
            val holder = p1 as DialogLayer
            val d = holder.R_4().f() as ViewGroup
            val e = d.findViewById<WebView>(R.id.webView)
            e.settings.also {
                it.javaScriptEnabled = true
                it.domStorageEnabled = true
                it.blockNetworkImage = false
            }
            e.setBackgroundColor(Color.TRANSPARENT)
            e.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            e.isVerticalScrollBarEnabled = true
            e.webViewClient = UrlLoadingWebViewClient(2)
            // With null base and history URLs, value is loaded as a complete UTF-8 HTML document.
            e.loadDataWithBaseURL(null, value, "text/html", "UTF-8", null)
            Unit
        }
        3 -> {
            val range = p1 as IntRange
            // The range is inclusive: "abcdef" with 1..3 gives "bcd", and an end past the last
            // index throws.
            value.substring(range)
        }
        else -> {
            val file = p1 as File
            // && binds before ||, so both name tests also need isFile: "restore_diagnostics_1.txt"
            // matches, as does "shot_2.png" when value is "shot_", but a directory with either
            // name does not.
            file.name.startsWith("restore_diagnostics_") && file.name.endsWith(".txt") && file.isFile || file.name.startsWith(value) && file.name.endsWith(".png") && file.isFile
        }
    }
}
