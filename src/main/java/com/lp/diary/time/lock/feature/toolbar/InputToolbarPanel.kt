package com.lp.diary.time.lock.feature.toolbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

/** The panel strip under the input toolbar: light over light page backgrounds, dark over dark ones. */
class InputToolbarPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun setDarkBackground(dark: Boolean) {
        setBackgroundColor(if (dark) Color.parseColor("#2A3446") else Color.parseColor("#F5F5F5"))
    }
}
