package dialogs

/**
 * The buttons' callback of WaitProgressDialogFragment: the primary (cancel) button calls
 * [doPositive] with the dialog's observer id, the secondary button calls [doNegative] with null.
 */
interface JsonlLineReader {
    fun doPositive(observerId: String?)

    fun doNegative(observerId: String?)
}
