/*
 * Holds the inputs for one layout pass so that run() can pass them unchanged to
 * A5PageRenderer.layoutDocument and return its result.
 */
package app.notebook.ui

import app.library.ExportOptions
import dev.obtafen.ui.A5PaperStyle

internal class StyleLayoutCoroutine(
    private val items: List<ExportItem>,
    private val options: ExportOptions,
    private val style: A5PaperStyle,
    private val target: PaperPalette,
    private val callback: (Any?) -> Any?
) {
    suspend fun run() = A5PageRenderer.layoutDocument(items, options, style, target, callback)
}
