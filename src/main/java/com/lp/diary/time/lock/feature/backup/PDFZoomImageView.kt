package com.lp.diary.time.lock.feature.backup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * The page image of PDFPreviewActivity: fitted to the view's width, zoomed by pinching
 * (PdfZoomScaleListener, 1x to 4x) and moved by dragging while zoomed. A new page resets the zoom.
 */
class PDFZoomImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    /** The zoom on top of the fitted page, 1 to 4. */
    var userScale = 1f

    /** The user's zoom and pan, applied after the fit. */
    val zoomMatrix = Matrix()

    private val baseMatrix = Matrix()
    private val drawMatrix = Matrix()
    private val scaleDetector = ScaleGestureDetector(context, PdfZoomScaleListener(this))
    private var lastX = 0f
    private var lastY = 0f

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        userScale = 1f
        zoomMatrix.reset()
        updateBaseMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBaseMatrix()
    }

    /** Fits the page to the view's width, centred vertically when it is shorter than the view. */
    private fun updateBaseMatrix() {
        val d = drawable ?: return
        if (width == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        val scale = width.toFloat() / d.intrinsicWidth
        baseMatrix.reset()
        baseMatrix.postScale(scale, scale)
        val scaledHeight = d.intrinsicHeight * scale
        if (scaledHeight < height) baseMatrix.postTranslate(0f, (height - scaledHeight) / 2f)
        applyMatrix()
    }

    /** Keeps the zoomed page covering the view: no gap opens at an edge that could be filled. */
    fun constrainTranslation() {
        val d = drawable ?: return
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        drawMatrix.mapRect(rect)
        var dx = 0f
        var dy = 0f
        if (rect.width() <= width) dx = (width - rect.width()) / 2f - rect.left
        else if (rect.left > 0) dx = -rect.left
        else if (rect.right < width) dx = width - rect.right
        if (rect.height() <= height) dy = (height - rect.height()) / 2f - rect.top
        else if (rect.top > 0) dy = -rect.top
        else if (rect.bottom < height) dy = height - rect.bottom
        zoomMatrix.postTranslate(dx, dy)
        applyMatrix()
    }

    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        imageMatrix = drawMatrix
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && userScale > 1f) {
                zoomMatrix.postTranslate(event.x - lastX, event.y - lastY)
                constrainTranslation()
                lastX = event.x
                lastY = event.y
            } else {
                lastX = event.x
                lastY = event.y
            }
        }
        return true
    }
}
