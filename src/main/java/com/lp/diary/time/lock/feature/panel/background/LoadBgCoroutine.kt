/*
 * Decodes a custom background on the IO dispatcher and installs it on the view.
 */
package com.lp.diary.time.lock.feature.panel.background

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadBgCoroutine(
    private val view: BgView,
    private val bgParam: CustomHomePageBg,
    private val onBitmapLoaded: ((Bitmap?) -> Unit)?,
) {
    suspend fun load() {
        val bitmap = withContext(Dispatchers.IO) {
            DecodeBgBitmap(bgParam).decode()
        }
        // If either view field no longer refers to this exact param, the decoded bitmap is stale
        // and is recycled instead of shown.
        if (view.curBgParam !== bgParam || view.customBgParam !== bgParam) {
            bitmap?.recycle()
            return
        }
        view.customBgParam = null
        view.recycleBmp()
        view.bgBitmap = bitmap
        onBitmapLoaded?.invoke(bitmap)
        view.postInvalidate()
    }
}
