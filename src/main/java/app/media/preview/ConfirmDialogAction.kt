/*
 * Builds a delete-file confirmation when invoked: the title and both button labels come from
 * string resources and go, with the file path, to LiveRepairDialogs.showDialog.
 */
package app.media.preview

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentDialog
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.DialogButton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class ConfirmDialogAction(
    val path: String,
    val context: Context,
    val onConfirm: CancellableContinuation<Any?>,
    val dialog: ComponentDialog,
    val dialogRef: Ref.ObjectRef<Any?>,
    val activity: Activity,
) : () -> Unit {

    override fun invoke() {
        val title = context.getString(R.string.dialog_delete_file_title)
        // Only the delete button carries an action, which goes through delayedDismissAction with
        // the same dialog and continuation. The cancel button gets no action here.
        val delete = DialogButton(context.getText(R.string.settings_delete)) {
            LiveRepairDialogs.delayedDismissAction(dialog, onConfirm)
        }
        val cancel = DialogButton(context.getText(R.string.settings_cancel))
        LiveRepairDialogs.showDialog(dialogRef, onConfirm, activity, path, title, delete, cancel)
    }
}
