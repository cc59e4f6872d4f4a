package editorkit

import app.ad.DiaryEditorViewModel
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.view.MetaLayoutView
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView

/**
 * Shows the diary's word count: the view model's content length is observed for the activity's
 * lifetime and passed to the metadata row. Without a metadata row the row in the editor's header
 * layout is used, if any.
 */
class EditorStatsBinder(private val activity: DiaryEditorActivity, private val editor: RichTextEditorView) {

    fun bind(metaLayout: MetaLayoutView?, viewModel: DiaryEditorViewModel) {
        viewModel.contentLength.observe(activity) { length ->
            val target = metaLayout ?: findMetaLayout()
            target?.updateWordCount(length ?: 0)
        }
    }

    private fun findMetaLayout(): MetaLayoutView? {
        val stack = ArrayDeque<android.view.View>()
        stack.add(editor)
        while (stack.isNotEmpty()) {
            val view = stack.removeFirst()
            if (view is MetaLayoutView) return view
            if (view is android.view.ViewGroup) {
                for (i in 0 until view.childCount) stack.add(view.getChildAt(i))
            }
        }
        return null
    }
}
