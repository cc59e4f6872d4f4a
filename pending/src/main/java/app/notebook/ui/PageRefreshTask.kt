/*
 * Waits for an earlier job, then refreshes a BookReaderView: it reloads the current book's record,
 * cover, layout state and reading anchor, and finally its pages. During navigation it first
 * compares the saved page order with freshly refreshed summary ids, and on a mismatch it clears
 * the database and shows a fallback instead. Any failure other than cancellation clears pending
 * navigation state and shows a storage error. The finally block resets loading and jumps to the
 * target entry only while token still equals the owner's flipCount, so an older refresh never
 * resets a newer one's state.
 */
package app.notebook.ui

import android.widget.TextView
import app.notebook.ReadingAnchorLoader
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class PageRefreshTask(
    val source: Job?,
    val owner: BookReaderView,
    val token: Int
) {

    suspend fun run() {
        try {
            // Let the previous load finish first
            this.source?.join()
            if (this.owner.isNavigating) {
                val previousOrder = this.owner.pageBitmaps
                val snapshot = this.owner.contentRepo.refresh()
                val items = snapshot.summaries.map { it.id }
                // Stops here if the task was cancelled during the refresh, before the owner's
                // navigation state is cleared.
                coroutineContext.ensureActive()
                this.owner.pageBitmaps = null
                this.owner.isNavigating = false
                // A null saved order always continues; a saved order that differs from the
                // refreshed ids clears the database and ends the task early.
                if (previousOrder != null && previousOrder != items) {
                    this.owner.database.clear()
                    this.owner.fallbackDrawable()
                    return
                }
            }

            val books = this.owner.layoutSpec.runOnIo()

            // Takes the entry with the current book's id only if it differs from the held book, so
            // an unchanged book is not reloaded.
            val match = books.firstOrNull { it.id == this.owner.book.id }
                    ?.takeIf { it != this.owner.book }

            if (match != null) {
                this.owner.book = match

                val labelView = (this.owner.header.getChildAt(1) as TextView)
                labelView.text = this.owner.book.name

                this.owner.reloadBook()

                val coverPath = this.owner.book.cover
                val coverIcon = this.owner.coverStyle.icons.iconFor(this.owner.book.pageOptions.coverIcon)

                this.owner.pageView.updateDocument(coverPath, coverIcon)
            }

            this.owner.pageView.loadCover()

            this.owner.cleanupHelper.applyOptions(
                this.owner.layoutState.reading,
                (this.owner.loader.b as PageLayoutOptions).enabled
            )

            this.owner.layoutState = this.owner.edgeStyleStart.loadLayoutState()

            if (!this.owner.isSwipingEnabled) {
                // The anchor is read on the IO dispatcher at most on the run that first enables
                // swiping, and only when none is set and resuming is on.
                if (this.owner.anchorPosition == null && this.owner.layoutState.resumeLastPosition) {
                    val bookId = this.owner.book.id

                    this.owner.anchorPosition = withContext(Dispatchers.IO, ReadingAnchorLoader(bookId))
                }
                this.owner.isSwipingEnabled = true
            }

            // Applied again with the layout state just loaded, since the earlier call used the
            // previous one.
            this.owner.cleanupHelper.applyOptions(
                this.owner.layoutState.reading,
                (this.owner.loader.b as PageLayoutOptions).enabled
            )

            val flags = this.owner.layoutState.applyTo(
                this.owner.book.pageOptions.forModel((this.owner.loader.b as PageLayoutOptions).pageModel)
            )

            val spec = this.owner.layoutSpec
            if (spec != null) {
                this.owner.loadPages(spec, flags)
            } else {
                val pages = this.owner.contentRepo.loadEntries()

                // Checked after the suspending load so cancelled work does not replace the owner's
                // pages.
                coroutineContext.ensureActive()

                this.owner.reloadPages(pages, flags, true)
            }

        } catch (ex: Exception) {
            // Cancellation is rethrown so it propagates instead of being reported as a storage
            // error.
            if (ex is CancellationException)
                throw ex

            // If the task was cancelled meanwhile, this throws and skips the state reset and error
            // display below.
            coroutineContext.ensureActive()

            this.owner.lastEntryId = null
            this.owner.pendingIndex = null
            this.owner.advancePending = false

            if (this.owner.pages.isEmpty()) {
                this.owner.animateChanges = false
            }

            this.owner.coverImage?.let { this.owner.removeView(it) }
            this.owner.coverImage = null

            this.owner.showStorageError(ex)

        } finally {
            // Only the most recent refresh resets the loading state
            if (this.owner.flipCount == this.token) {
                this.owner.isCoverTransitioning = false
                this.owner.hideLoading()

                // Example: animateChanges false and awaitingLoad true give false, so the jump is
                // made with true.
                val shouldAnimate = this.owner.animateChanges || !this.owner.awaitingLoad

                this.owner.jumpToTargetEntry(!shouldAnimate)
                this.owner.scheduleLayout()
            }
        }
    }
}
