/*
 * Drives one export. It reports 0.01, runs ExportFileTask on the IO dispatcher and reports 1.0. It
 * then hands the success flag to ExportState.onResult and resets every ExportState field to its
 * default, so that a later start begins clean.
 */
package app.export

import android.net.Uri
import app.launch.BaseActivity
import app.progress2.ProgressListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportRunner(
    private val listener: ProgressListener,
    private val activity: BaseActivity,
    private val uri: Uri,
    private val scope: CoroutineScope
)
{
    suspend fun run() {
        listener.onProgress(0.01f)

        val success: Boolean = withContext(Dispatchers.IO) {
            ExportFileTask(activity, uri, listener, scope).run()
        }

        listener.onProgress(1.0f)

        ExportState.onResult?.invoke(success)
        ExportState.pendingFile = null
        ExportState.onResult = null
        ExportState.onSizeKnown = null
        // This restores the same default that start uses for doSaveToRemovable.
        ExportState.deleteSource = true
        ExportState.onError = null
    }
}
