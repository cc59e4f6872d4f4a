/*
 * Gives a view a rounded-rectangle outline that covers its full width and height, with corners of
 * the given radius.
 */
package com.lp.diary.time.lock.feature.chart

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

class RoundedOutlineProvider(
    private val radius: Float,
    private val shape: Int = 0
) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // Every shape value, unknown ones included, produces the same rectangle. The else branch
        // only passes the bounds as a Rect.
        when (shape) {
            0 -> outline.setRoundRect(0, 0, view.width, view.height, radius)
            1 -> outline.setRoundRect(0, 0, view.width, view.height, radius)
            2 -> outline.setRoundRect(0, 0, view.width, view.height, radius)
            else -> outline.setRoundRect(Rect(0, 0, view.width, view.height), radius)
        }
    }
}
