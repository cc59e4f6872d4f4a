package app.notebook.ui

import android.graphics.pdf.PdfRenderer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Closes the renderer held in [renderer] and clears it while holding [mutex].
 */
internal fun closePdf(mutex: Mutex, renderer: Ref.ObjectRef<PdfRenderer?>): suspend CoroutineScope.() -> Unit = {
    mutex.withLock {
        // Same mutex as openPdf, so an open and a close never interleave.
        renderer.element?.close()
        // Cleared so a second close finds null and does nothing.
        renderer.element = null
    }
}
