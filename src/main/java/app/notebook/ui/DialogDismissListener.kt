/*
 * On dismissal, cancels the shared job if one is set, and clears the owner's confirmDialog only
 * while it is still the expected dialog, so a newer one stays in place.
 */
package app.notebook.ui

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

class DialogDismissListener(
    private val jobRef: Ref.ObjectRef<Job>,
    private val owner: NotebookHost,
    private val expected: NotebookDialog
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        jobRef.element?.cancel()
        if (owner.confirmDialog === expected) owner.confirmDialog = null
    }
}
