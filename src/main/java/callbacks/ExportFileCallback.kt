package callbacks

import android.app.Activity
import app.backup2.LocalBackupManager
import app.backup2.LocalBackupState

/**
 * A callback about an exported file, picked by kind; info is what the call site captured.
 * Kind 10: l_2.D's share dialog for a finished local export (info is its LocalBackupState). When
 * the dialog has closed, the export's result is acknowledged: l_2.D keeps a successful export as
 * the current operation so that the share dialog can be offered, and clearing it here stops a new
 * BackupActivity from offering it again. A newer operation is left alone (clearOperation checks
 * the id).
 */
class ExportFileCallback(val activity: Activity, val kind: Int, val info: Any?) : () -> Unit {

    override fun invoke() {
        when (kind) {
            10 -> {
                val state = info as LocalBackupState
                LocalBackupManager.clearOperation(activity, state.id)
            }
            else -> error("ExportFileCallback: no call site builds kind $kind")
        }
    }
}
