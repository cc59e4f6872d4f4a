/*
 * Base view that routes each framework draw pass to the subclass's drawContent and hands out
 * anti-aliased paints.
 */
package com.lp.common.core.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

abstract class BaseDrawView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    View(context, attributeSet) {

    fun getNewPaint() = Paint(Paint.ANTI_ALIAS_FLAG)

    abstract fun drawContent(canvas: Canvas)

    /**
     * Final, so subclasses draw only through drawContent.
     */
    final override fun onDraw(canvas: Canvas) {
        drawContent(canvas)
    }
}
