package app.notebook.ui

import android.widget.TextView
import app.dispatch4.AppUtils

/** Single-line, auto-sized text between [minTextSizeSp] and [maxTextSizeSp] (the PDF export dialog's naming). */
internal fun AppUtils.Companion.configureSingleLineText(view: TextView, minTextSizeSp: Int, maxTextSizeSp: Int) =
    configureSingleLineText(view, minSize = minTextSizeSp, maxSize = maxTextSizeSp)
