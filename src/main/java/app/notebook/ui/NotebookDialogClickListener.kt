package app.notebook.ui

/** The cancel button of a notebook dialog: closes [dialog]. [kind] tells the callers apart. */
class NotebookDialogClickListener(private val dialog: NotebookDialog, private val kind: Int) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
