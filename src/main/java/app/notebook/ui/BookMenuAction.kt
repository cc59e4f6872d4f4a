/*
 * A function object whose kind picks one of two jobs for a NotebookHost. Kind 0 builds and shows
 * an action dialog for a Notebook, and kind 1 replaces the host's shown items. In the dialog each
 * row dismisses it before running its action. A CoverLoader job, launched after show, fills the
 * cover image, and its Job is kept in a Ref that the dismiss listener also holds.
 */
package app.notebook.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import notebook.Notebook

class BookMenuAction(private val owner: NotebookHost, private val kind: Int) : (Any) -> Any {
    override fun invoke(arg: Any): Any {
        when (kind) {
            0 -> {
                val book = arg as Notebook
                // Outside the shelf screen, while reordering, while a confirm dialog is showing,
                // or for an id in hiddenIds, Unit is returned and nothing changes.
                if (owner.screen != "shelf" || owner.reordering ||
                    owner.confirmDialog?.isShowing == true || owner.hiddenIds.contains(book.id)) return Unit
                val keys = mutableListOf("editNotebook", "reorder")
                val callbacks = owner.config
                // Inserted at index 0, so the rows appear in the order manageEntries,
                // editNotebook, reorder.
                keys.add(0, "manageEntries")
                val n = owner.stringsRes
                val s = n.A("close")
                // A missing or non-numeric itemDetails value for this id shows as 0 entries.
                val s1 = n.r((owner.itemDetails[book.id] as? Number)?.toInt() ?: 0, "entries")
                val prefs2 = owner.prefs
                val prefs = prefs2
                val a2 = owner.activity
                val d2 = NotebookDialog(
                    a2,
                    book.name,
                    s,
                    s1,
                    prefs.autoFit
                )
                val d = d2
                val ref = Ref.ObjectRef<Job>()
                // Once this dialog is showing, a second invocation stops at the isShowing guard
                // above.
                owner.confirmDialog = d2
                // The listener gets the Ref rather than a Job because the cover job is launched
                // only after show, further down.
                d.setOnDismissListener(DialogDismissListener(ref, owner, d))
                val context = d.context
                // This placeholder has no drawable and is excluded from accessibility (value 2).
                // It sits at index 0 of closeContainer at 37 by 53 dp, and it is the view handed
                // to CoverLoader.
                val view = ImageView(context)
                view.setImageDrawable(null as Drawable?)
                view.scaleType = ImageView.ScaleType.FIT_CENTER
                view.setImportantForAccessibility(2)
                d.closeContainer.addView(
                    view,
                    0,
                    LinearLayout.LayoutParams(d.dp(37), d.dp(53)).apply {
                        marginEnd = d.dp(13)
                    }
                )
                val f2 = d.messageContainer
                val f = f2
                for (s2 in keys) {
                    val s3 = n.A(s2)
                    // Any key not listed, here "reorder", gets the "sort" icon.
                    val s4 = when (s2) {
                        "manageEntries" -> "contents"
                        "editNotebook" -> "edit"
                        "quickAddEntries" -> "add"
                        else -> "sort"
                    }
                    f.addView(NotebookDialog.createRow(
                            d,
                            s3,
                            s4,
                            onClick = {
                                d.dismiss()
                                when (s2) {
                                    "manageEntries" -> callbacks.manageEntries.invoke(book)
                                    "editNotebook" -> owner.openEditor(book)
                                    "quickAddEntries" -> callbacks.createEntry.invoke(book)
                                    else -> {
                                        // Reordering saves the current shownItems into lastItems,
                                        // then re-renders the same items.
                                        owner.reordering = true
                                        owner.lastItems = owner.shownItems
                                        owner.updateItems(owner.shownItems, owner.itemDetails)
                                    }
                                }
                            }
                        ))
                }
                // The delete row sits below a divider and passes this callback and the host's
                // reader to confirmDelete.
                val f1 = callbacks.deleteNotebook
                d.addDivider()
                f.addView(
                    NotebookDialog.createRow(
                        d,
                        n.A("deleteNotebook"),
                        "delete",
                        onClick = {
                            d.dismiss()
                            owner.confirmDelete(book, f1, owner.reader)
                        }
                    )
                )
                d.show()
                // The job starts on the host's scope after show, and the Ref given to the dismiss
                // listener receives it.
                ref.element = owner.scope.launch(block = CoverLoader(
                        owner,
                        book,
                        d,
                        view,
                        null
                    ))
            }
            else -> {
                // Only Notebook elements are kept. A non-List argument throws ClassCastException.
                owner.shownItems =
                    (arg as List<*>).filterIsInstance<Notebook>()
            }
        }
        return Unit
    }
}
