package app.mood2

import app.timestamp.ContentPageItem
import app.timestamp.RichTextEditorPage
import app.util6.ErrorReporter
import com.lp.diary.time.lock.feature.list.PremiumGate
import contextutil.findActivity
import richeditor.view.HyperTextEditorView

/**
 * A tap on a row of the editor's timestamp page (MoodItemBinder type 1): [text] is the row's
 * formatted date. A premium style (the row shows its pro icon) opens the premium page unless the
 * integrity monitor lets init be bypassed; otherwise the text replaces the selection of the
 * editor's focused text field (or is appended to it). With no focused field nothing is inserted.
 */
class TimestampInsertAction(
    private val item: ContentPageItem,
    private val page: RichTextEditorPage?,
    private val text: String,
) : (Any?) -> Any? {
    override fun invoke(view: Any?): Any? {
        val editorPage = page ?: return Unit
        if (item.isPro && !ErrorReporter.getInstance().shouldBypassInit()) {
            editorPage.context.findActivity()?.let { PremiumGate.startPerActivity(it) }
            return Unit
        }
        val edit = editorPage.editContent.getLastFocusEditText() ?: return Unit
        HyperTextEditorView.insertTextAtSelection(edit, text)
        return Unit
    }
}
