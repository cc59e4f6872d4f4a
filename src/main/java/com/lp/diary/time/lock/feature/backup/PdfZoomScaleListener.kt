/*
 * Applies pinch zoom to the PDF image view's matrix around the gesture focus.
 */
package com.lp.diary.time.lock.feature.backup

import android.view.ScaleGestureDetector

class PdfZoomScaleListener(
    private val imageView: PDFZoomImageView
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // Keep the zoom level between 1x and 4x.
        val newScale = (imageView.userScale * detector.scaleFactor).coerceIn(1f, 4f)
        // Scaling by the ratio keeps the matrix in step with userScale: at 3.5x, a factor of 1.5
        // clamps to 4, so the matrix scales by 4/3.5.
        imageView.zoomMatrix.postScale(
            newScale / imageView.userScale,
            newScale / imageView.userScale,
            detector.focusX,
            detector.focusY
        )
        imageView.userScale = newScale
        imageView.constrainTranslation()
        return true
    }
}
