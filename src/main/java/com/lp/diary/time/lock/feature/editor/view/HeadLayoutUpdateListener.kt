package com.lp.diary.time.lock.feature.editor.view

import app.ad.DiaryEditorViewModel

class HeadLayoutUpdateListener(
    private val headLayoutView: HeadLayoutView,
    private val viewModel: DiaryEditorViewModel,
    private val kind: Int
) : (Any?) -> Any {
    // Kinds 0 to 4 only redraw the header; any other kind moves it to the emitted date.
    override fun invoke(value: Any?): Any {
        when (kind) {
            0, 1, 2, 3, 4 -> headLayoutView.refreshHeader(viewModel)
            else -> {
                // Only a view still bound to this model is moved.
                if (headLayoutView.viewModel === viewModel) {
                    // The emitted value must be a non-null Long; null or another type throws.
                    headLayoutView.updateModel((value as Long?)!!, viewModel, null)
                }
            }
        }
        return Unit
    }
}
