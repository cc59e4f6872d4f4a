/*
 * Loads a book's cover entry through the view's animator and applies it to a BookReaderView as a
 * suspend block. After the load it checks for cancellation and drops results that no longer match
 * the shown book. It then sets the back icon and cover bitmaps, jumps to a waiting page, starts
 * the cover-open animation and may post the click runnable. Other failures become a storage error
 * unless the user is dragging.
 */
package app.notebook.ui

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.cancellation.CancellationException
import notebook.Notebook

class ImageSetLambda(
    private val view: BookReaderView, private val request: Notebook,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val resources = view.resources
            val result = view.animator.loadEntry(resources, request) as ShelfResult
            // Checked right after the load, so a cancelled coroutine stops before it touches the
            // view.
            scope.ensureActive()
            // Ignore the result if the reader moved on to another book or paper in the meantime
            if (view.isDragging || view.book.cover != request.cover || view.book.pageOptions.paperStyle != request.pageOptions.paperStyle) return
            val backIcon = view.backIcon
            val drawable = result.drawable
            backIcon.setImageDrawable(
                drawable.copyScaled(view.resources)
            )
            val front: Bitmap = result.front
            val clasp: Bitmap = result.clasp
            view.coverBitmaps = Pair(front, clasp)
            view.coverBitmap = result.drawable.coinBitmap
            // A page asked for before the cover finished loading is applied now, with pendingIndex
            // converted to Int.
            if (view.awaitingLoad) {
                val number = view.pendingIndex
                if (number != null) {
                    view.goToPage(number.toInt())
                }
            }
            view.startCoverOpen()
            if (view.coverShown && !view.busy) {
                view.post(view.clickRunnable)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown, so it keeps propagating instead of being shown as a
            // storage error.
            if (e is CancellationException) throw e
            if (!view.isDragging) view.showStorageError(e)
        }
    }
}
