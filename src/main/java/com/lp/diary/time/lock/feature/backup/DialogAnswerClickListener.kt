/*
 * Turns a button click into an answer written to a Ref shared with the dialog's creator, then
 * dismisses the dialog.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * One instance is used per button, and kind chooses the answer that button writes.
 */
class DialogAnswerClickListener(
    private val result: Ref.ObjectRef<Boolean?>,
    private val dialog: Dialog,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Kind 0 records true, every other kind false; both close the dialog.
        when (kind) {
            0 -> {
                result.element = true
                dialog.dismiss()
            }

            else -> {
                result.element = false
                dialog.dismiss()
            }
        }
    }
}
