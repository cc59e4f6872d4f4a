package app.display

import android.graphics.Rect

/**
 * Page geometry of a PDF export: the page size in points, the four margins (as insets, not
 * corners), the content area in pixels and the scale between the two.
 */
data class DocumentLayout(
    val width: Int,
    val height: Int,
    val margins: Rect,
    val contentPixels: Pair<Int, Int>,
    val canvasScale: Float,
)
