/*
 * Handles key events for two kinds of editor views, chosen by the kind value given at
 * construction. For kind 1, every event is passed to the rich editor host's inner callback. For
 * any kind other than 0 or 1, a delete key on an empty to-do item removes that item and moves
 * focus to a neighbouring item. If the list is left with no items, an empty text block is inserted
 * in its place. Each branch that returns from onKey returns false, so the view's own key handling
 * still runs.
 */
package app.editor.keys

import com.lp.diary.time.lock.R
import android.view.KeyEvent
import android.view.View
import androidx.work.impl.model.x_2
import app.diary.importer.NotebookImportUtils
import app.calveno.ItemGroup
import app.calveno.CalveNoItemView
import app.calveno.CalveNoListLayoutView
import app.wrapper.TaggedWrapper as EditorInnerCallback
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import app.calveno.binding.GroupBinding
import databinding.ItemBinding
import layout.PreferenceFactory
import richeditor.view.RichEditorHost

/**
 * Dispatches on kind: 0 treats target as a LiveMediaGallery, 1 as a RichEditorHost, any other
 * value as a CalveNoItemView. A target of the wrong type throws ClassCastException.
 */
class MultiKeyListener(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return when (kind) {
            0 -> error("kind 0: no call site builds it, see MultiKeyListenerLibraryCopies.kt")

            1 -> {
                // RichEditor: forward the key to the inner callback.
                val host = target as RichEditorHost
                host.getRichEditorInnerCallback()?.let { cb ->
                    val action = event?.action ?: KeyEvent.ACTION_DOWN
                    (cb as EditorInnerCallback).handleBackspace(v, keyCode, action)
                }
                // Returning false lets the EditText apply the key itself after the callback has
                // seen it.
                false
            }

            else -> {
                // Todo item: delete-key logic.
                if (event == null || event.action != KeyEvent.ACTION_DOWN) return false
                // This checks the event's own key code, not the keyCode parameter; only key-down
                // of DEL goes past here.
                if (event.keyCode != KeyEvent.KEYCODE_DEL) return false

                val item = target as CalveNoItemView
                // If the item has no binding, the event is ignored.
                val bindingItem = item.mViewBinding as ItemBinding? ?: return false
                val et = bindingItem.todoEdit

                PreferenceFactory.v(
                    Thread.currentThread().name,
                    ":setOnKeyListener -- onDeleteClick",
                    "edittime",
                )

                item.calveNoItemListener?.let { listener0 ->
                    val listener = listener0 as x_2

                    val isEmpty = (et.text ?: "").isEmpty()
                    val currentText: Any = (et.text ?: "").getOrNull(0) ?: ""
                    // A single newline counts as empty. For example, text "\n" has length 1 and
                    // first char '\n', so the item is removed.
                    val isTextEmpty = isEmpty || (currentText == '\n' && (et.text ?: "").length == 1)

                    val selStart = et.selectionStart
                    val group = listener.b as ItemGroup

                    if (isTextEmpty) {
                        // If text is empty -> remove current item and move focus.
                        val listView = listener.a as CalveNoListLayoutView
                        // The index is read before any view is removed, so it is the list's
                        // original position in the host.
                        val idx = group.host.getItemIndex(listView)

                        val groupBinding = listView.mViewBinding as GroupBinding?
                        val isOnlyChild = groupBinding?.container?.childCount == 1

                        val itemGroup = listView.itemGroup
                        if (itemGroup != null) {
                            val gb = listView.mViewBinding as GroupBinding?
                            val container = gb?.container
                            if (container != null) {
                                val childPos = container.indexOfChild(item)
                                if (childPos >= 0) container.removeView(item)

                                if (!isOnlyChild) {
                                    // After the removal, childPos - 1 still points at the item
                                    // that came before the deleted one. Focus goes to the end of
                                    // that item's text.
                                    val before = childPos - 1
                                    if (before >= 0) {
                                        val child = container.getChildAt(before)
                                            ?: throw IndexOutOfBoundsException(
                                                "Index: $before, Size: ${container.childCount}"
                                            )
                                        val prev = child.findViewById<LPEditText>(R.id.editText)
                                        if (prev != null) {
                                            val len = prev.text?.length ?: 0
                                            prev.setSelection(len)
                                            prev.requestFocus()
                                        }
                                    } else {
                                        // When the deleted item was first (childPos 0) or was not
                                        // found (-1), a new item view is created and focused
                                        // instead.
                                        val item2 = itemGroup.host.createItemView(listView)
                                        item2?.requestFocus()
                                    }
                                }
                            }
                        }

                        val dismissed = CalveNoListLayoutView.dismissIfEmpty(listView)
                        if (isOnlyChild) {
                            // This happens only when the list had one item. For example, with idx
                            // 3, the text goes to 3 if the list was dismissed, so it takes the
                            // list's place; otherwise it goes to 4, right after the list.
                            val insertAt = if (dismissed) idx else idx + 1
                            NotebookImportUtils.insertText(group.host, insertAt, "", false, true, 44)
                        }
                    } else if (selStart == 0) {
                        // Caret at start: hand the EditText over to the host.
                        group.host.setLastFocusEditText(et)
                    }
                }
                // The event is never consumed, so the default delete handling still runs.
                false
            }
        }
    }
}

// The editor that holds the list block.
private val ItemGroup.host: richeditor.view.HyperTextEditorView get() = supporter as richeditor.view.HyperTextEditorView

// The data the list block was built from.
private val CalveNoListLayoutView.itemGroup get() = dataInit
