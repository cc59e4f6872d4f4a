package app.notebook.ui

import android.app.Dialog

/** Closes [dialog] (kind 0, a dialog's cancel button). */
class DialogDismissAction(
    private val dialog: Dialog,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (kind == 0) dialog.dismiss()
    }
}
