/*
 * Forwards one progress value, fixed at construction, to the listener.
 */
package app.export

import app.progress2.ProgressListener

class ProgressReport(
    private val listener: ProgressListener,
    private val progress: Float
)
{
    suspend fun run() {
        listener.onProgress(progress)
    }
}
