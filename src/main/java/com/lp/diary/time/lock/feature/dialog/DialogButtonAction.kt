package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog
import app.reddot.CallbackAdapter

/**
 * Handles action for dialog buttons.
 * Calls the callback with true for branch 0 and false otherwise, then dismisses the dialog.
 */
internal class DialogButtonAction(
    private val callback: CallbackAdapter,
    private val branch: Int
) : Function1<Dialog, Unit> {

    override fun invoke(dialog: Dialog) {
        // Branch 0 reports true and any other value reports false; the callback always runs before
        // dismiss is called.
        when (branch) {
            0 -> {
                callback.invoke(true)
                dialog.dismiss()
            }
            else -> {
                callback.invoke(false)
                dialog.dismiss()
            }
        }
    }
}
