/*
 * Holds the file and callbacks for one pending export in process-wide mutable fields, which
 * ExportFileTask and ExportRunner read later instead of taking them as arguments. start sets all
 * five fields and opens the system document-tree picker; ExportRunner clears them once the export
 * ends.
 */
package app.export

import android.content.Intent
import app.launch.BaseActivity
import java.io.File

object ExportState {
    var pendingFile: File? = null
    var onResult: ((Boolean) -> Unit)? = null
    var deleteSource: Boolean = true
    var onSizeKnown: ((Long?) -> Unit)? = null
    var onError: ((Exception) -> Unit)? = null

    fun start(
        file: File,
        activity: BaseActivity,
        onFileExported: ((Boolean) -> Unit)?,
        onSizeDetermined: ((Long?) -> Unit)? = null,
        onException: ((Exception) -> Unit)? = null,
        doSaveToRemovable: Boolean = true
    )
    {
        pendingFile = file
        onResult = onFileExported
        // When true, ExportFileTask deletes the source after a successful copy.
        deleteSource = doSaveToRemovable
        onSizeKnown = onSizeDetermined
        onError = onException
        activity.startActivityForResult(Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 15161)
    }
}
