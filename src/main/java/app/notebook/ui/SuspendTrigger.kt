/*
 * Wraps a PdfExportTask as a suspend (CoroutineScope) -> Unit that just calls its runCoroutine.
 */
package app.notebook.ui

import kotlinx.coroutines.CoroutineScope

class SuspendTrigger(val source: PdfExportTask) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        source.runCoroutine()
    }
}
