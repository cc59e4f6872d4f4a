/*
 * Reports the export as finished by sending progress 1.0 to the listener.
 */
package app.export

import app.progress2.ProgressListener

class ExportCompleteProgress(
    private val listener: ProgressListener
)
{
    suspend fun run() {
        listener.onProgress(1.0f)
    }
}
