/*
 * Returns a suspend block that renders the summary rows onto one bitmap, which the caller reads
 * through bitmapRef afterwards.
 */
package com.lp.diary.time.lock.feature.summary

import android.graphics.Bitmap
import android.graphics.Canvas
import app.databinding.SummaryBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// Draws the summary sections one below another into a new bitmap stored in bitmapRef.
internal fun captureSummaryBitmap(
    binding: SummaryBinding,
    bitmapRef: Ref.ObjectRef<Bitmap>,
): suspend CoroutineScope.() -> Unit = {
    val iconHeight = binding.rowThree.height + binding.rowTwo.height
    val rootHeight = iconHeight + binding.rowOne.height
    val width = binding.rowThree.width
    if (width > 0 && rootHeight > 0) {
        val bitmap = Bitmap.createBitmap(width, rootHeight, Bitmap.Config.ARGB_8888)
        bitmapRef.element = bitmap
        val canvas = Canvas(bitmap).apply {
            drawColor(-1)
        }
        binding.iconEleven.draw(canvas)
        binding.rowThree.draw(canvas)
        // Each translate moves down by the height just drawn, which stacks the rows.
        canvas.translate(0.0f, binding.rowThree.height.toFloat())
        binding.rowTwo.draw(canvas)
        canvas.translate(0.0f, binding.rowTwo.height.toFloat())
        binding.rowOne.draw(canvas)
    }
}
