package com.lp.diary.time.lock.feature.notebook

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The view whose description or text is [label], as the user finds it on screen. */
internal fun View.find(label: String): View? {
    if (contentDescription?.toString() == label || (this is TextView && text.toString() == label)) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(label)?.let { return it }
    return null
}
