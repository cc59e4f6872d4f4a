/*
 * Reports that the export has started by sending progress 0.02 to the listener.
 */
package app.export

import app.progress2.ProgressListener

class ExportStartProgress(
    private val listener: ProgressListener
)
{
    suspend fun run() {
        listener.onProgress(0.02f)
    }
}
