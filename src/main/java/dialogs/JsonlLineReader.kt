package dialogs

import com.lp.common.uimodule.progress.WaitProgressDialogFragment

/**
 * The buttons' callback of WaitProgressDialogFragment: the primary (cancel) button calls
 * [doPositive] with the dialog's observer id, the secondary button calls [doNegative] with null.
 */
interface JsonlLineReader {
    fun doPositive(observerId: String?)

    fun doNegative(observerId: String?)

    /**
     * A progress event reported an error: [code] is its negative progress, [exception] its error.
     * Unless overridden it does what the secondary button does.
     */
    fun onError(fragment: WaitProgressDialogFragment, code: Int, exception: Exception?) = doNegative(null)
}
