package com.lp.diary.time.lock.feature.panel.background

import android.graphics.Bitmap

class BgDrawRetry(private val view: BgView, private val forceReload: Boolean,
                  private val path: String, private val colorPair: Pair<*, *>?, private val drawType: BgData.BitmapDrawType?) {
    /**
     * Decoding goes through the view; null means no bitmap was produced.
     */
    suspend fun draw(): Bitmap? {
        return view.decodeBitmap(
            forceReload, path, colorPair, drawType
        )
    }
}
