/*
 * Decodes the custom home background at bgParam.path into a bitmap with ImageDecoder, logging and
 * returning null on failure. The call blocks, so LoadBgCoroutine runs it on the IO dispatcher.
 */
package com.lp.diary.time.lock.feature.panel.background

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.util.Log
import app.background.ImageHeaderListener
import java.io.File

class DecodeBgBitmap(
    private val bgParam: CustomHomePageBg,
) {
    fun decode(): Bitmap? {
        return try {
            // A decode error is caught and gives null.
            val source = ImageDecoder.createSource(File(bgParam.path))
            ImageDecoder.decodeBitmap(source, ImageHeaderListener(1))
        } catch (e: Exception) {
            Log.w("BgView", Thread.currentThread().name + ":Could not decode home background: ${e.message}")
            null
        }
    }
}
