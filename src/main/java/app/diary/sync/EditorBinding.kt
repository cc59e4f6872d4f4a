/*
 * Builds a ChallengeDao from this binding, the given Diary, keyboard height, view model and top
 * padding, and installs it as editContent's outInfoGetter. Only when a keyboard height is given
 * does it also refresh the editor's bottom padding, after the getter is set.
 */
package app.diary.sync

import app.ad.DiaryEditorViewModel
import app.diary.sync.DiaryInfoGetter as ChallengeDao
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView

/**
 * 编辑页视图、[DiaryDraftSaver] 与编辑器的绑定。
 */

class EditorBinding(
    val views: EditorViews?,
    val outputHandler: DiaryDraftSaver?,
    val editContent: RichTextEditorView,
) {
    /**
     * 为编辑器设置外部信息提供器；给出 [keyboardHeight] 时同时刷新底部间距。
     */
    fun bindOutInfoGetter(dataId: Diary, modelItems: DiaryEditorViewModel? = null, keyboardHeight: Int? = null, topPadding: Int? = null) {
        val outInfoGetter = ChallengeDao(
            this, dataId, keyboardHeight, modelItems, topPadding
        )
        editContent.outInfoGetter = outInfoGetter
        keyboardHeight?.let {
            editContent.refreshBottomPaddingOnLayoutChange(keyboardHeight)
        }
    }
}
