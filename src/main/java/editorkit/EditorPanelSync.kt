package editorkit

import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView

/**
 * Keeps the editor screen's view model in step with the rich editor: after each content change the
 * editor's character count is published, which the length hint and the stats observe.
 */
class EditorPanelSync(private val activity: DiaryEditorActivity, val editor: RichTextEditorView) {

    fun onEditorContentChanged() {
        val (contentLength, _) = editor.buildEditData()
        val lengthData = activity.viewModel.contentLength
        if (lengthData.value != contentLength) lengthData.value = contentLength
    }
}
