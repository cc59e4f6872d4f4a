package com.bumptech.glide

import android.os.SystemClock
import android.view.View

/**
 * The app's click helper that the build had merged under this name: a click listener that
 * ignores repeated taps arriving within an interval of the last accepted one.
 */
object d {

    private const val DEFAULT_INTERVAL_MS = 500L

    /** The China channel's loaded user state; null while none is loaded (ChinaHandle.isVip is then false). */
    @JvmField
    var a: Any? = null

    /** Runs [block] on a click of [view], ignoring taps within 500 ms of the last accepted one. */
    @JvmStatic
    fun i(view: View, block: () -> Unit) = h(view, DEFAULT_INTERVAL_MS, block)

    /** Runs [block] on a click of [view], ignoring taps within [intervalMs] of the last accepted one. */
    @JvmStatic
    fun h(view: View, intervalMs: Long, block: () -> Unit) {
        var lastClick = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= intervalMs) {
                lastClick = now
                block()
            }
        }
    }
}
