/*
 * Reports the export as nearly done by sending progress 0.95 to the listener.
 */
package app.export

import app.progress2.ProgressListener

class ExportNearlyDoneProgress(
    private val listener: ProgressListener
)
{
    suspend fun run() {
        listener.onProgress(0.95f)
    }
}
