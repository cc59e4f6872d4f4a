/*
 * Renders one preview frame into a caller's bitmap, first warming up the shared renderer whenever
 * the options differ from renderer.lastOptions. It returns renderer.released, which run clears and
 * sets again only after a warm-up.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import notebook.NotebookVideoOptions

internal class BitmapDrawJob(
    private val renderer: TimelineFrameRenderer,
    private val options: NotebookVideoOptions,
    private val target: Bitmap,
    private val scale: Double,
) {
    fun run(): Boolean {
        renderer.released = false
        if (renderer.lastOptions != options) {
            // Warm up the renderer with the cover and the first page turn for the new options.
            val scratch = options.copy(playMediaSound = false)
            val start = if (options.includeCover) 1.3 else 0.0
            if (options.includeCover) renderer.render(0.8, scratch, 1f)
            if (renderer.state.document.pages.isNotEmpty()) {
                // This is the warm-up frame halfway through the first turn: with a cover, 3 s
                // pages and 1 s turns, it renders at 1.3 + 3 + 0.5 = 4.8.
                renderer.render(start + options.clampedPageSeconds + 0.5 * options.clampedTurnSeconds,
                    scratch, 1f)
            }
            renderer.lastOptions = options
            renderer.released = true
        }
        val bitmap = renderer.render(scale, options, 1f)
        Canvas(target).drawBitmap(bitmap, 0f, 0f, null)
        return renderer.released
    }
}
