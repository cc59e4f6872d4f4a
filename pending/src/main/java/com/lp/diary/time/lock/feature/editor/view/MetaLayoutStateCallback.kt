package com.lp.diary.time.lock.feature.editor.view

import app.ad.DiaryEditorViewModel

/**
 * Kinds 0–2, 6 and the default ignore the call unless editorState is still the layout's viewModel
 * (identity check), so a replaced model cannot update the view. Kinds 3–5 pass through without
 * that check.
 */
class MetaLayoutStateCallback(
    private val metaLayout: MetaLayoutView,
    private val editorState: DiaryEditorViewModel,
    private val kind: Int
): (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // 监听位置变化
                if (metaLayout.viewModel === editorState) {
                    metaLayout.updateLocation()
                }
            }

            1 -> {
                // 监听位置加载状态变化
                if (metaLayout.viewModel === editorState) {
                    metaLayout.updateLocation()
                }
            }

            2 -> {
                // 监听地址状态变化
                if (metaLayout.viewModel === editorState) {
                    metaLayout.updateLocation()
                }
            }

            3 -> {
                metaLayout.onTagsChanged(editorState, p1 as MutableList<String?>?)
            }

            4 -> {
                metaLayout.onWeatherChanged(editorState, p1 as MutableList<String?>?)
            }

            5 -> {
                metaLayout.onMoodChanged(editorState, p1 as MutableList<String?>?)
            }

            6 -> {
                // 展示文字数量
                if (metaLayout.viewModel === editorState) {
                    // p1 must be a non-null Int here; null or another type throws.
                    metaLayout.setCountText(p1 as Int)
                }
            }

            else -> {
                // 监听附件变化
                if (metaLayout.viewModel === editorState) {
                    metaLayout.setImageList(editorState.attachedFiles)
                }
            }
        }
    }
}
