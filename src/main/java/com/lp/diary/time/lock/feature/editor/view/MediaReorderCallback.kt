/*
 * Handles drag reordering of the editor's media strip by swapping entries in the host editor's
 * attached file list as rows move. Moves that touch the first row, and any move while reordering
 * is off, are refused.
 */
package com.lp.diary.time.lock.feature.editor.view

import androidx.camera.core.impl.I_2
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.listener.DefaultItemTouchCallback
import app.diary.util2.DiaryUtils
import com.drake.brv.BindingAdapter
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import java.util.Collections

/**
 * 拖动排序逻辑
 */
class MediaReorderCallback(
    private val reorderEnabled: Boolean,
    private val metaLayout: MetaLayoutView
) : DefaultItemTouchCallback() {
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val sourcePosition = viewHolder.absoluteAdapterPosition
        val targetPosition = target.absoluteAdapterPosition
        // List indices are adapter positions minus one, since adapter row 0 has no entry in
        // attachedFiles; dragging row 3 onto row 2 swaps indices 2 and 1.
        val fromPosition = sourcePosition - 1
        val toPosition = targetPosition - 1

        DiaryUtils.logWarning(
            "MetaLayoutView",
            "onMove fromPosition:" + fromPosition + " toPosition:" + toPosition
        )

        // 首位或非编辑模式时不移动
        if (sourcePosition == 0 || targetPosition == 0 || !reorderEnabled) {
            DiaryUtils.logWarning(
                "MetaLayoutView",
                "onMove 移动的是首位，不移动  或当前处于非编辑模式"
            )
            return false
        }

        val listener = metaLayout.listener
        if (listener != null) {
            // The listener's host must be a DiaryEditorActivity, or the cast throws. With no
            // listener the list stays unchanged and only the base move runs.
            val activity = listener.host as DiaryEditorActivity
            Collections.swap(
                activity.viewModel.attachedFiles,
                fromPosition,
                toPosition
            )
        }

        super.onMove(recyclerView, viewHolder, target)
        return false
    }

    override fun onDrag(source: BindingAdapter.BindingViewHolder, target: BindingAdapter.BindingViewHolder) {
        // With no listener set, the drag is ignored.
        val listener = metaLayout.listener ?: return

        val activity = listener.host as DiaryEditorActivity

        val showDialogLiveData = activity.viewModel.showDialogLiveData

        I_2.x(showDialogLiveData)
    }
}
