// Stand-in for Spannable (com.drake.spannable), which no registry here serves: a span that colours
// its text.
package com.drake.spannable.span

import android.text.style.ForegroundColorSpan

open class ColorSpan(color: Int) : ForegroundColorSpan(color)
