/*
 * Holds notebook video settings and exposes the page and turn durations forced into usable ranges.
 */
package notebook

import dev.obtafen.core.NotebookVideoAspectRatio

data class NotebookVideoOptions(
    val pageSeconds: Double = 1.2,
    val turnSeconds: Double = 0.8,
    val includeCover: Boolean = true,
    val playMedia: Boolean = true,
    val playMediaSound: Boolean = false,
    val aspectRatio: NotebookVideoAspectRatio = NotebookVideoAspectRatio.PORTRAIT
) {
    /**
     * NaN or infinite values fall back to the default; others clamp, so 7.0 gives 5.0. The turn
     * value clamps to 0.3–2.0 likewise.
     */
    val clampedPageSeconds: Double
        get() = if (pageSeconds.isInfinite() || pageSeconds.isNaN()) 1.2 else pageSeconds.coerceIn(0.8, 5.0)

    val clampedTurnSeconds: Double
        get() = if (turnSeconds.isInfinite() || turnSeconds.isNaN()) 0.8 else turnSeconds.coerceIn(0.3, 2.0)
}
