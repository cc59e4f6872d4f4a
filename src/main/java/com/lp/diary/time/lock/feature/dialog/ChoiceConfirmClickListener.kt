/*
 * Handles the confirm button of a choice dialog. It closes the dialog and, when a selection
 * exists, reports the index held in the shared IntRef.
 */
package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * 创建确认按钮点击监听器
 */
private class ChoiceConfirmClickListener(
    private val dialog: Dialog,
    private val hasSelection: Boolean,
    private val selectedIndex: Ref.IntRef,
    private val items: List<*>,
    private val onConfirm: (Int) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View) {
        // A click after the dialog has closed does nothing, so a double tap cannot confirm twice.
        if (this.dialog.isShowing) {
            this.dialog.dismiss()
            if (this.hasSelection) {
                val selected = this.selectedIndex.element
                // An index outside items, such as a negative one, is dropped silently.
                if (selected in this.items.indices) {
                    this.onConfirm.invoke(this.selectedIndex.element)
                }
            }
        }
    }
}
