package com.google.common.reflect

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * View holders of several layouts that the build merged into one class; [tag] names the layout.
 * 24: activity_online_long_text_page, [c] its web_container and [d] its root.
 */
class TaggedLayoutBinding(@JvmField val tag: Int, private val root: View, @JvmField val c: Any?, @JvmField val d: Any?) : ViewBinding {
    override fun getRoot(): View = root
}
