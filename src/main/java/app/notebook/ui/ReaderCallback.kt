package app.notebook.ui

/**
 * Reader callbacks that get a flag, by [kind]: 0 the reader closed its cover and returns to the
 * shelf (animated only if it opened [animated]); 1 the reader's cover opened, so the shelf's cover
 * transition is no longer needed.
 */
class ReaderCallback(
    private val host: NotebookHost,
    private val animated: Boolean,
    private val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        when (kind) {
            0 -> host.closeReaderScreen(animated && flag)
            else -> if (flag) {
                host.coverTransition?.detach()
                host.coverTransition = null
            }
        }
    }
}
