package app.notebook.ui

/** Ends a reader-to-shelf cover transition by putting the shelf back. */
class CloseReaderAction(private val host: NotebookHost) : () -> Unit {
    override fun invoke() {
        host.closeReader(host)
    }
}
