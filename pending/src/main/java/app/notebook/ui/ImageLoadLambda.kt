/*
 * Adapts PaperRenderer.generatePdf into a suspend function of ImportScope. The constructor
 * captures the context, request, collaborators, cache flag and tags. Each invoke builds an
 * ItemTransform and a FunctionReferenceAdapter from the scope, and a new
 * StatelessActionDispatcher. It passes them all to generatePdf.
 */
package app.notebook.ui

import android.content.Context
import app.bridge.ItemTransform
import app.dialog.StatelessActionDispatcher
import app.notebook.DiaryFileResolver
import notebook.LayoutSettings
import notebook.Notebook
import notebook.ReadingNoticeRepository

class ImageLoadLambda(
    private val context: Context,
    private val request: Notebook,
    private val target: ReadingNoticeRepository,
    private val listener: DiaryFileResolver,
    private val options: PaperPalette,
    private val loader: LayoutSettings,
    private val useMemoryCache: Boolean,
    private val tags: ArrayList<Any?>,
) : suspend (ImportScope) -> Any? {
    /**
     * Every call creates fresh wrappers around the given scope, so nothing carries over between
     * invocations. generatePdf's result is returned as Any? without change.
     */
    override suspend fun invoke(scope: ImportScope): Any? {
        val b = scope
        val b1 = PaperRenderer
        val c = context
        val eTransform = ItemTransform(2, b)
        val zAdapter = FunctionReferenceAdapter(0, b)
        val f1 = StatelessActionDispatcher(16)
        return b1.generatePdf(c, request, target, listener, options, loader, f1, useMemoryCache, tags, eTransform, zAdapter)
    }
}
