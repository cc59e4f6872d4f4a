package actions

/**
 * A callback with nothing captured; kind names the call site.
 * Kind 25: ClickDispatcher action 25, run after the editor's attribute task has finished.
 * Kind 28: ClickDispatcher action 16, run after the import dialog's cancel has closed the dialog.
 * Neither site has more work to do once its own step is done, so both branches return.
 */
class ActionLambda(val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            25 -> Unit
            28 -> Unit
            else -> Unit
        }
    }
}
