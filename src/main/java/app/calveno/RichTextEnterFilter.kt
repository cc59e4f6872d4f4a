package app.calveno

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import androidx.work.impl.model.x_2
import app.diary.util2.DiaryUtils
import com.airbnb.lottie.k_2
import app.wrapper.TaggedWrapper
import app.lifecycle.task.LockUtils
import app.calveno.binding.GroupBinding
import richeditor.view.RichEditorHost
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import com.ns.yc.yccustomtextlib.edit.feature.todolist.TodoType
import com.ns.yc.yccustomtextlib.edit.parser.ViewType
import app.util5.AppUtils.Companion as ViewGroupUtils

/**
 * Input filter attached to one row's edit text; host supplies that edit text, the row view and its
 * init data.
 */
class RichTextEnterFilter(val host: EnterKeyTarget) : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Only the first character is checked, so pasted input starting with a newline is
        // swallowed entirely, including the characters after it.
        if (
            source?.isNotEmpty() == true &&
            source.get(0) == '\n'

        ) {
            val str = host
            val now = System.currentTimeMillis()
            DiaryUtils.logWarning("lucatime", "simple - onEnterClick  now:$now lastKeyEnterTime:" + CalveNoItemView.sharedId)
            // The last-press time lives on CalveNoItemView rather than on this filter, so the 100
            // ms window spans every row. Example: presses at 0, 80 and 160 ms handle only the
            // first, because each press restarts the window.
            val now1 = now - CalveNoItemView.sharedId
            if (now1 < 100) {
                DiaryUtils.logWarning("lucatime", "now - lastKeyEnterTime:$now1")
                CalveNoItemView.sharedId = now
            } else {
                CalveNoItemView.sharedId = now
                val editText = str.editText
                val cursorPosition = editText.selectionStart
                val temp = editText.text
                val c = temp
                // A null Editable skips all handling, but the Enter is still swallowed.
                if (c != null) {
                    val length = c.length
                    val row = str.row
                    // Enter on an empty row deletes the row instead of splitting it.
                    if (length == 0) {
                        // The listener is cast to x_2, and its fields to the panel and its
                        // ItemGroup; any other types throw ClassCastException.
                        row.calveNoItemListener?.let { listener ->
                            val x = listener as x_2
                            val pannelView = x.a as CalveNoListLayoutView
                            // A null binding yields null, which never equals row, so the not-last
                            // branch runs.
                            val isLast = (pannelView.mViewBinding?.let {
                                ViewGroupUtils.getLastChild(it.itemContainer)
                            } == row)
                            val group = x.b as ItemGroup

                            if (isLast) {
                                val index = group.supporter.getItemIndex(pannelView)
                                // Both neighbours are fetched before the row is removed, using the
                                // panel's own index in the editor; missing or non-EditText
                                // neighbours come back null.
                                val topView = group.supporter.createTypedView(ViewType.TEXT, index - 1) as? EditText
                                val bottomView = group.supporter.createTypedView(ViewType.TEXT, index + 1) as? EditText

                                // The row is removed before dismissIfEmpty so that check sees the
                                // container without it.
                                pannelView.mViewBinding?.itemContainer?.removeView(row)

                                if (pannelView.dismissIfEmpty()) {
                                    group.supporter.clearAll()

                                    if (topView != null && bottomView != null) {
                                        val topText = topView.text
                                        val bottomText = bottomView.text
                                        // A newline is added only when the top text is non-empty
                                        // and lacks one, so the merged blocks stay on separate
                                        // lines.
                                        if (topText.isNotEmpty() && !topText.endsWith("\n")) {
                                            topText.append("\n")
                                        }
                                        // Captured before the append so the cursor lands at the
                                        // joint. Example: top "abc", bottom "def" becomes
                                        // "abc\ndef" with the cursor at 4.
                                        val cursorIndex = topText.length
                                        topText.append(bottomText)

                                        group.supporter.attachView(bottomView)
                                        topView.setSelection(cursorIndex)
                                        topView.requestFocus()
                                    } else if (topView == null && bottomView == null) {
                                        // With no neighbouring text at all, an empty block is
                                        // inserted at the panel's index without requesting focus.
                                        insertText(group.supporter, index, "", true, false)
                                    } else if (topView != null) {
                                        topView.setSelection(topView.text?.length ?: 0)
                                        topView.requestFocus()
                                    } else if (bottomView != null) {
                                        bottomView.setSelection(0)
                                        bottomView.requestFocus()
                                    }
                                } else {
                                    // When dismissIfEmpty returns false, focus goes to the view
                                    // from createContentView, or from createItemView if that
                                    // returns null.
                                    val newTextView = group.supporter.createContentView(pannelView)
                                    group.supporter.clearAll()
                                    if (newTextView != null) {
                                        newTextView.requestFocus()
                                    } else {
                                        val newRichText = group.supporter.createItemView(pannelView)
                                        if (newRichText != null) {
                                            newRichText.requestFocus()
                                        }
                                    }
                                }
                            } else {
                                pannelView.mViewBinding?.let { binding ->
                                    val container = binding.itemContainer
                                    // The next row is found before removal, because removeView
                                    // shifts the indexes of later children.
                                    val currentIndex = container.indexOfChild(row)
                                    var nextRow: CalveNoItemView? = null
                                    if (container.childCount > currentIndex + 1) {
                                        val candidate = container.getChildAt(currentIndex + 1)
                                        if (candidate is CalveNoItemView) {
                                            nextRow = candidate
                                        }
                                    }
                                    container.removeView(row)
                                    pannelView.dismissIfEmpty()
                                    group.supporter.clearAll()

                                    // If the deleted row had no row after it, nothing receives
                                    // focus here.
                                    nextRow?.todoEditText?.moveCursorToEnd()
                                }
                            }
                        }
                    } else if (cursorPosition >= 0 || length <= 0) {
                        var before: CharSequence
                        var after: CharSequence
                        // Example: "hello" with the cursor at 2 keeps "he" in this row and moves
                        // "llo" to the new row; cursor 0 moves everything, cursor at the end moves
                        // nothing.
                        if (cursorPosition <= 0) {
                            before = ""
                            after = c
                        } else if (cursorPosition < length) {
                            before = c.subSequence(0, cursorPosition)
                            after = c.subSequence(cursorPosition, length)
                        } else {
                            before = c
                            after = ""
                        }

                        editText.setTextForRichStructure(before)
                        row.calveNoItemListener?.let { listener ->
                            val x = listener as x_2
                            val pannelView = x.a as CalveNoListLayoutView
                            // Without a binding the index falls back to 0, so the new row is added
                            // at position 1.
                            val currentIndex = pannelView.mViewBinding?.itemContainer?.indexOfChild(row) ?: 0
                            val group = x.b as ItemGroup
                            group.supporter.clearAll()
                            val insertIndex = currentIndex + 1


                            val type = row.calveNoItemViewInitData?.todoType ?: TodoType.DOT
                            pannelView.dataInit?.let { dataInit ->
                                val newTextView = CalveNoItemView(pannelView.context, CalveNoItemViewInitData(dataInit.pannelWidth,dataInit.supporter,pannelView,type,false))
                                newTextView.setContentText(after)
                                newTextView.pannelView = pannelView
                                pannelView.addItemAt(newTextView, insertIndex)
                                // k_2 with the new row is posted to the panel's message queue, so
                                // it runs after the current input handling finishes.
                                pannelView.post(k_2(25, newTextView))
                            }
                        }

                        (str.initData.supporter.richEditorInnerCallback as? TaggedWrapper)?.handleBackspace(editText,66,0)
                    }
                }
            }
            // Returning an empty string drops the typed newline.
            return ""
        }

        // Null tells the framework to keep the input unchanged.
        return null
    }

}

/** The row an Enter key filter watches: its edit text, the row view and the data it was built from. */
class EnterKeyTarget(
    val editText: LPEditText,
    val row: CalveNoItemView,
    val initData: CalveNoItemViewInitData,
)

// The list's rows live in the binding's todoList.
private val GroupBinding.itemContainer get() = todoList

/**
 * Delegates to the static check on CalveNoListLayoutView; callers use the Boolean to choose
 * between the dismissed and still-populated paths.
 */
private fun CalveNoListLayoutView.dismissIfEmpty(): Boolean = CalveNoListLayoutView.dismissIfEmpty(this)

private val CalveNoItemView.todoEditText: EditText? get() = getTodoEditText()

private fun EditText.moveCursorToEnd() = LockUtils.moveCursorToEnd(this)

// An empty text block inserted at [index] without looking at its neighbours.
private fun insertText(host: RichEditorHost, index: Int, text: CharSequence, onlyInsert: Boolean, requestFocus: Boolean) =
    host.insertText(index, text, onlyInsert, requestFocus, false)
