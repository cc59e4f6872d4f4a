package app.notebook.ui

import android.graphics.Color

/** The shelf screen's colours, light or [dark]. */
class ShelfColors(val dark: Boolean) {
    val background: Int = if (dark) Color.rgb(24, 23, 20) else Color.WHITE
    val textColor: Int = if (dark) Color.rgb(200, 196, 188) else Color.rgb(42, 42, 42)
    /** Tints the heading image, which is drawn dark on light, so it reads on a dark background. */
    val iconTint: Int = if (dark) Color.rgb(226, 222, 214) else Color.rgb(42, 42, 42)
}
