/*
 * Passes the exception to ExportState.onError when one is registered, then reports progress -1.0
 * to the listener.
 */
package app.export

import app.progress2.ProgressListener

class ExportFailure(
    private val error: Exception,
    private val listener: ProgressListener
)
{
    suspend fun run() {
        ExportState.onError?.invoke(error)
        listener.onProgress(-1.0f)
    }
}
