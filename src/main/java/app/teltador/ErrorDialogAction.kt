/*
 * Shows an error dialog about a kept recording. The message is a string resource, extended by the
 * diagnostic report when one is given. The dialog's Boolean result goes to an ExportAction built
 * with the controller, the file and the confirm callback.
 */
package app.teltador

import app.notebook.ui.ExportAction
import app.dialog.DialogHelper
import com.lp.diary.time.lock.R
import java.io.File

internal class ErrorDialogAction(
    val host: TeltaDorController,
    val titleFormatter: TeltaDorDiagnosticReport?,
    val titleRes: Int,
    val file: File,
    val onConfirm: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        val activity = host.activity
        val msg = if (titleFormatter != null) {
            val extra = activity.getString(titleRes)
            // A null from appendDetails falls back to the plain resource text.
            titleFormatter.appendDetails(activity, extra) ?: activity.getString(titleRes)
        } else {
            activity.getString(titleRes)
        }
        val reportLabel = activity.getString(R.string.base_activity_button_report)
        val cancelAction = titleFormatter?.toAction(activity)
        // The main button exports the kept recording; the other one leaves it for later.
        DialogHelper.showCustomDialog(
            activity = activity,
            desc = msg,
            buttonText = reportLabel,
            callback = { export: Boolean ->
                ExportAction(export, host, file, onConfirm).invoke()
            },
            dialogTitle = cancelAction
        )
    }
}
