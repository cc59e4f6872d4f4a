/*
 * Bundles four bitmaps and one rectangle as an immutable value with equality.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.RectF

internal data class Artwork(
    val image: Bitmap,
    val coin: Bitmap,
    val coinFrame: RectF,
    val front: Bitmap,
    val clasp: Bitmap
)
