package app.ui.image

import android.graphics.RectF
import android.widget.ImageView

/**
 * Where the drawable of this ImageView is drawn, in the view's own coordinates: the drawable's
 * intrinsic bounds mapped through the image matrix (its scale type) and offset by the padding.
 * An ImageView without a drawable, or with one of no intrinsic size, gives an empty rectangle.
 */
fun ImageView.imageContentRect(): RectF {
    val image = drawable ?: return RectF()
    if (image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return RectF()
    val rect = RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat())
    imageMatrix.mapRect(rect)
    rect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
    return rect
}
