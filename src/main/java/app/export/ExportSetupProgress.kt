/*
 * Reports that export setup has begun by sending progress 0.05 to the listener.
 */
package app.export

import app.progress2.ProgressListener

class ExportSetupProgress(
    private val listener: ProgressListener
)
{
    suspend fun run() {
        listener.onProgress(0.05f)
    }
}
