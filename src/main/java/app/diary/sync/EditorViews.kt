package app.diary.sync

import funpanel.FunPagePresenter as Action
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.toolbar.InputToolBar

/**
 * 编辑器视图引用容器
 */

class EditorViews(
    val editor: Action,
    /** 富文本编辑器。 */
    val editContent: RichTextEditorView,
    /** 输入工具栏。 */
    val inputToolBar: InputToolBar,
)
