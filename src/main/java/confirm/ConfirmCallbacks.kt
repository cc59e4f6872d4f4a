package confirm

/**
 * The two button actions of a confirm dialog; kind names the call site.
 * Kind 4: l_2.D's file-import instruction dialog (a local file import failed with code -3): the
 * confirm button runs [action], the cancel button only closes the dialog.
 */
class ConfirmCallbacks(val action: () -> Any?, val kind: Int) {

    fun onConfirm() {
        when (kind) {
            4 -> action()
            else -> error("ConfirmCallbacks: no call site builds kind $kind")
        }
    }

    fun onCancel() {
        when (kind) {
            4 -> Unit
            else -> error("ConfirmCallbacks: no call site builds kind $kind")
        }
    }
}
