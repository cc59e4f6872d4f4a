/*
 * Suspending wrapper that passes its stored dark flag, path, load size and draw type to the view's
 * loadBitmapBySync and returns that result.
 */
package com.lp.diary.time.lock.feature.panel.background

import com.lp.diary.time.lock.feature.panel.bg.BgData

class DrawBgCoroutine(
    private val view: BgView,
    private val isDark: Boolean,
    private val path: String,
    private val loadSize: Pair<Int, Int>?,
    private val drawType: BgData.BitmapDrawType,
) {
    suspend fun draw(): Any? {
        return view.loadBitmapBySync(isDark, path, loadSize, drawType)
    }
}
