/*
 * Renders one PDF page on the IO dispatcher and shows it in the preview activity, along with the
 * page counter and the navigation buttons. The bitmap passes through an ObjectRef, and the
 * activity takes it on success; otherwise the finally block recycles it. Cancellation is rethrown,
 * while other errors show the busy message.
 */
package com.lp.diary.time.lock.feature.backup

import android.graphics.Bitmap
import android.view.View
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class PageLoadCoroutine(
    private val activity: PDFPreviewActivity,
    private val pageIndex: Int,
    private val renderWidth: Int
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val bitmapRef = Ref.ObjectRef<Bitmap?>()
        try {
            withContext(Dispatchers.IO) {
                RenderPdfPageAction(activity, pageIndex, renderWidth, bitmapRef).render()
            }
            // A load cancelled during rendering stops here, before it touches the view.
            scope.ensureActive()
            activity.pageIndex = pageIndex
            activity.image.setImageBitmap(bitmapRef.element)
            activity.renderedBitmap?.recycle()
            activity.renderedBitmap = bitmapRef.element
            // Ownership moved to the activity, so the finally block must not recycle it.
            bitmapRef.element = null
            activity.progress.visibility = View.GONE
            activity.message.visibility = View.GONE
            activity.status.text = "${pageIndex + 1} / ${activity.pageCount}"
            // Example: index 2 of 3 shows 3 / 3, which enables previous and disables next.
            activity.previous.isEnabled = pageIndex > 0
            activity.next.isEnabled = pageIndex + 1 < activity.pageCount
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            activity.showBusyMessage()
        } finally {
            bitmapRef.element?.recycle()
        }
    }
}
