/*
 * Loads a notebook's cover for a page view holder, checking the cover cache first and falling back
 * to the cache's loader. The result, or the error text on failure, is written to the holder only
 * if it still shows the same notebook. The holder's loadJob reference is cleared once loading
 * ends, unless the coroutine was cancelled.
 */
package app.notebook.ui

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import notebook.Notebook

suspend fun CoroutineScope.loadDrawableCoroutine(bookShelf: BookShelfView, book: Notebook, maxSize: Int, viewHolder: PageViewHolder) {
            try {
                val resources = bookShelf.resources
                val s = book
                val sm = bookShelf.coverCache
                // A cache miss returns null, which sends the request on to the loader below.
                var displayable: Displayable? = sm.getBitmap2(resources, s, maxSize)
                if (displayable == null) {
                    displayable = sm.loader.loadDrawable(resources, s, maxSize)
                }
                val nullable = displayable
                // Throws if the coroutine was cancelled during loading, so a stale job never
                // touches the view.
                ensureActive()
                // Only update the holder if it still shows the same notebook.
                if (viewHolder.item?.id == book.id && viewHolder.item?.cover == book.cover && viewHolder.item?.pageOptions?.size == book.pageOptions.size) {
                    viewHolder.cover.setImageDrawable(nullable)
                    return
                }
            } catch (error: Exception) {
                // Coroutine cancellation is rethrown so it propagates instead of being shown as a
                // load error.
                if (error is CancellationException) {
                    throw error
                }
                // The same three-way match as above guards the error text, so a recycled holder
                // never shows another notebook's failure.
                if (viewHolder.item?.id == book.id && viewHolder.item?.cover == book.cover && viewHolder.item?.pageOptions?.size == book.pageOptions.size) {
                    viewHolder.badge.text = error.localizedMessage
                    return
                }
            } finally {
                // A cancelled coroutine leaves loadJob untouched.
                if (isActive) {
                    viewHolder.loadJob = null
                }
            }
        }
