/*
 * Runs one synchronous load through view.loadBitmapBySync with the stored arguments, for
 * BgLoadRetryLoader to call inside its IO context.
 */
package com.lp.diary.time.lock.feature.panel.background

import com.lp.diary.time.lock.feature.panel.bg.BgData

import android.graphics.Bitmap

class BgDrawRetry(private val view: BgView, private val forceReload: Boolean,
                  private val path: String, private val colorPair: Pair<*, *>?, private val drawType: BgData.BitmapDrawType?) {
    suspend fun draw(): Bitmap? {
        return view.loadBitmapBySync(
            forceReload, path, colorPair as Pair<Number, Number>?, drawType
        )
    }
}
