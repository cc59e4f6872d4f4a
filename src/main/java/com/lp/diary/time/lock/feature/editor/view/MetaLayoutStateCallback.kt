/*
 * Routes view model change events to the meta layout by the kind number given at construction.
 * Location, loading and address changes refresh the location; kinds 3 to 5 hand tag, weather and
 * mood lists to MetaLayoutView's handlers. Kind 6 updates the word count, and any other kind
 * reloads the attachment strip.
 */
package com.lp.diary.time.lock.feature.editor.view

import app.ad.DiaryEditorViewModel
import app.tagtask.Id2NameShowData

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
                MetaLayoutView.onTagsChanged(metaLayout, editorState, p1 as List<Id2NameShowData>?)
            }

            4 -> {
                MetaLayoutView.onWeatherChanged(metaLayout, editorState, p1 as List<Id2NameShowData>?)
            }

            5 -> {
                MetaLayoutView.onMoodChanged(metaLayout, editorState, p1 as List<Id2NameShowData>?)
            }

            6 -> {
                // 展示文字数量
                if (metaLayout.viewModel === editorState) {
                    // The value must be an Int; null or any other type makes the cast throw.
                    metaLayout.updateWordCount(p1 as Int)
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
