package progresslistener

import com.lp.common.uimodule.progress.WaitProgressDialogFragment

/** Events of a WaitProgressDialogFragment that runs a long task (cancel, dismiss, load state). */
interface ProgressDialogListener {
    fun onProgressCancel(dialog: WaitProgressDialogFragment)
    fun onDialogDismissed(dialog: WaitProgressDialogFragment)
    fun onLoadStateChanged(dialog: WaitProgressDialogFragment, state: Int, error: Exception?)
}
