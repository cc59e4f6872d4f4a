/*
 * Bundles a coin drawable with its front and clasp bitmaps.
 */
package app.notebook.ui

import android.graphics.Bitmap

data class PreparedCover(
    val drawable: CoinBitmapDrawable,
    val front: Bitmap,
    val clasp: Bitmap
)
