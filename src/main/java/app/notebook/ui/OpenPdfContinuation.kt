/*
 * Returns a suspend block that, holding the mutex, opens a file read-only and stores its
 * PdfRenderer in the shared reference.
 */
package app.notebook.ui

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Opens [file] read-only and stores its renderer in [renderer] while holding [mutex].
 */
internal fun openPdf(
    mutex: Mutex,
    renderer: Ref.ObjectRef<PdfRenderer?>,
    file: File
): suspend CoroutineScope.() -> Unit = {
    mutex.withLock {
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        renderer.element = try {
            PdfRenderer(descriptor)
        } catch (e: Throwable) {
            // Nothing else owns the descriptor yet, so it is closed here before rethrowing; the
            // reference keeps its previous value.
            descriptor.close()
            throw e
        }
    }
}
