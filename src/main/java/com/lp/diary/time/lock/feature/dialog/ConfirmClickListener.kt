/*
 * Runs when the positive button of a checkbox dialog is clicked, and only while the dialog is
 * still showing.
 */
package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog
import com.google.android.material.button.MaterialButton
import databinding.DialogSelectCheckBoxBinding

/**
 * 创建确认点击监听器
 */
private class ConfirmClickListener(
    private val dialog: Dialog,
    private val dismissOnConfirm: Boolean,
    private val binding: DialogSelectCheckBoxBinding,
    private val onConfirm: CheckboxItem?,
    private val positiveButton: DialogButton
) : (MaterialButton) -> Unit {

    override fun invoke(param: MaterialButton) {
        if (this.dialog.isShowing) {
            // The item's callback fires only when dismissOnConfirm is set and the checkbox is
            // ticked. A null item or a null onConfirmed skips it.
            if (this.dismissOnConfirm && this.binding.checkBox.isChecked) {
                // 执行确认回调
                this.onConfirm?.onConfirmed?.invoke()
            }
            // This runs whether or not the callback fired. Closing the dialog is left to this
            // handler.
            this.positiveButton.onClick.invoke(this.dialog)
        }
    }
}
