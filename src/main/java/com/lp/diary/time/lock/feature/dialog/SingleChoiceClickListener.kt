/*
 * Handles a tap on one row of a single-choice dialog. It either closes the dialog and reports the
 * row's index at once, or records the index in the shared IntRef and redraws the list through
 * updateSelection.
 */
package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref
import java.util.ArrayList

/**
 * 创建单选点击监听器
 */
private class SingleChoiceClickListener(
    private val dialog: Dialog,
    private val dismissOnSelect: Boolean,
    private val selectedIndex: Ref.IntRef,
    private val index: Int,
    private val onSelect: (Int) -> Unit,
    private val items: ArrayList<*>,
    private val refresher: ColorPalette
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Taps after the dialog has closed are ignored.
        if (!this.dialog.isShowing) {
            return
        }
        // 根据配置决定是否立即关闭
        if (this.dismissOnSelect) {
            // The dialog is dismissed before onSelect runs.
            this.dialog.dismiss()
            this.onSelect.invoke(this.index)
        } else {
            // 更新选中状态并重新渲染列表
            this.selectedIndex.element = this.index
            // 重新渲染列表以反映选中状态
            updateSelection(this.items, selectedIndex, refresher)
        }
    }
}
