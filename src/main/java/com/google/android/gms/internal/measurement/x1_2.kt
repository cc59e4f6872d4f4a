package com.google.android.gms.internal.measurement

import android.os.Handler
import android.view.Window
import androidx.core.view.WindowCompat
import app.mine.HeadIconData

/**
 * App statics that the build had merged into one holder: the handler of the shared background
 * task thread, edge-to-edge window setup and trace section labels.
 */
object x1_2 {

    /** Handler on the shared background task thread; set by the first caller that needs it. */
    @JvmField
    @Volatile
    var c: Handler? = null

    /** Lets the window's content draw behind the system bars when [decorFitsSystemWindows] is false. */
    @JvmStatic
    fun t(window: Window, decorFitsSystemWindows: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows)
    }

    /** The built-in head icons, the default first. */
    @JvmStatic
    fun q(): List<HeadIconData> = HeadIconPresets.getDefaultList()

    /** [label] cut to the 127 characters that a trace section name may hold. */
    @JvmStatic
    fun y(label: String): String = if (label.length <= 127) label else label.substring(0, 127)
}
