/*
 * Holds an opening's source and target rectangles, page index and count, ink bitmap and styles.
 * Data-class equality compares all of them, the bitmap by reference.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.RectF

import dev.obtafen.ui.A5PaperStyle
import notebook.CoverStyle

data class OpeningKey(
    val source: RectF,
    val target: RectF,
    val index: Int,
    val count: Int,
    val ink: Bitmap?,
    val cover: CoverStyle,
    val paper: A5PaperStyle,
    val color: String,
)
