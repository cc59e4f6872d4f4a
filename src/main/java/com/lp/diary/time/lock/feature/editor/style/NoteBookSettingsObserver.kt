package com.lp.diary.time.lock.feature.editor.style

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.room.InvalidationTracker
import app.diary.model.NoteBookSettings
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reloads the notebook picker whenever notebooks or diaries change in the database, for as long as
 * it is registered (the picker's dismiss listener removes it). [extraTables] are watched as well.
 */
class NoteBookSettingsObserver(
    private val scope: CoroutineScope,
    private val loadJob: Ref.ObjectRef<Job>,
    private val dialog: DiaryAttributeDialog,
    private val items: Ref.ObjectRef<List<NoteBookSettings>>,
    private val counts: Ref.ObjectRef<Map<String, Int>>,
    private val adapter: StyleOptionAdapter,
    private val recyclerView: RecyclerView,
    private val root: FrameLayout,
    private val emptyLabel: TextView,
    private val selectedIds: MutableSet<String>,
    extraTables: Array<String>,
) : InvalidationTracker.Observer(arrayOf("NoteBookSettings", "Diary") + extraTables) {

    override fun onInvalidated(tables: Set<String>) {
        scope.launch {
            loadNotebookOptions(loadJob, scope, dialog, items, counts, adapter, recyclerView, root, emptyLabel)
        }
    }
}

/**
 * Loads the active notebooks (status 1, in sort order) and how many diaries each holds, then shows
 * them in the picker; an empty list shows [emptyLabel] instead. A load still running is cancelled
 * first, and the picker is busy while loading.
 */
fun loadNotebookOptions(
    loadJob: Ref.ObjectRef<Job>,
    scope: CoroutineScope,
    dialog: DiaryAttributeDialog,
    items: Ref.ObjectRef<List<NoteBookSettings>>,
    counts: Ref.ObjectRef<Map<String, Int>>,
    adapter: StyleOptionAdapter,
    recyclerView: RecyclerView,
    root: FrameLayout,
    emptyLabel: TextView,
) {
    if (loadJob.element != null) loadJob.element.cancel()
    dialog.setLoading(true)
    loadJob.element = scope.launch {
        try {
            val (books, bookCounts) = withContext(Dispatchers.IO) {
                val database = AppBridge.getDatabase()
                val books = database.dataHolder().listNoteBooks()
                    .filter { it.status == 1 }
                    .sortedBy { it.sortNum }
                val bookCounts = HashMap<String, Int>()
                for (diary in database.diaryDao().getAllSummaries()) {
                    diary.noteBookIds.split("_").filter { it.isNotBlank() }.distinct().forEach { id ->
                        bookCounts[id] = (bookCounts[id] ?: 0) + 1
                    }
                }
                books to bookCounts
            }
            items.element = books
            counts.element = bookCounts
            adapter.notifyDataSetChanged()
            recyclerView.visibility = if (books.isEmpty()) View.GONE else View.VISIBLE
            emptyLabel.text = if (books.isEmpty()) root.context.getString(R.string.diary_unspecified) else ""
            emptyLabel.visibility = if (books.isEmpty()) View.VISIBLE else View.GONE
        } finally {
            if (loadJob.element === coroutineContext[Job]) dialog.setLoading(false)
        }
    }
}

/**
 * The picker's show listener's entry to [loadNotebookOptions]: [selectionRef] holds the running
 * load job, [dialogRef] the notebooks, [pendingRef] the diary counts, [controller] the row adapter
 * and [titleView] the empty-list label. [selectedIds] stay as the rows show them.
 */
@Suppress("UNUSED_PARAMETER")
fun loadStylesAndObserve(
    selectionRef: Ref.ObjectRef<Job>,
    scope: CoroutineScope,
    adapterHolder: DiaryAttributeDialog,
    dialogRef: Ref.ObjectRef<List<NoteBookSettings>>,
    pendingRef: Ref.ObjectRef<Map<String, Int>>,
    controller: StyleOptionAdapter,
    recyclerView: RecyclerView,
    container: FrameLayout,
    titleView: TextView,
    selectedIds: Set<String>,
) = loadNotebookOptions(selectionRef, scope, adapterHolder, dialogRef, pendingRef, controller, recyclerView, container, titleView)
