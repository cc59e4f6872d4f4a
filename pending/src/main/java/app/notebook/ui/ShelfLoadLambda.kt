/*
 * Runs the shelf load as a resumable state machine in which label names the pending suspension: 1
 * is loading notebooks through settings.runOnIo, 2 is fetching counts with IndexFetcher on
 * Dispatchers.IO, and 3 is fetching one notebook's entries. loadItems feeds publishItems, which
 * reorders the notebooks and updates the host. After that, onCountsLoaded either finishes with the
 * fetched counts or walks the notebooks in countEntries. The fields carry the state across
 * suspensions, and any throw hides the progress bar before it propagates.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.notebook.ui

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.launch
import kotlinx.coroutines.ensureActive
import android.view.View
import android.widget.ProgressBar
import notebook.IndexFetcher
import notebook.Notebook
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/** Loads the shelf's notebooks, applies a pending sort order and, on the shelf, fills in the
 *  per-notebook counts. The progress bar is hidden when the work ends or fails. */
class ShelfLoadLambda(
    val host: NotebookHost,
    val progressBar: ProgressBar?,
    completion: Continuation<Any?>?,
) : SuspendLambda(1, completion), Function1<Any?, Any?> {
    /**
     * The cache version is read under the cache's lock before loading, and replaceShelf is given
     * that version.
     */
    var version = 0L
    var items: List<Notebook> = emptyList()
    /**
     * counts, pending and currentId are set only on the one-by-one counting path, which is the
     * only path that resumes at label 3.
     */
    lateinit var counts: MutableMap<String, Int>
    lateinit var pending: Iterator<Notebook>
    lateinit var currentId: String
    var label = 0

    override fun create(completion: Continuation<*>): Continuation<Unit> =
        ShelfLoadLambda(host, progressBar, completion as Continuation<Any?>)

    override fun invoke(completion: Any?): Any? =
        (create(completion as Continuation<*>) as ShelfLoadLambda).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        when (label) {
            0 -> result.throwOnFailure()
            // For labels 1 to 3 the failure check runs inside the try, so a failed resume also
            // hides the progress bar.
            1, 2, 3 -> Unit
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            return when (label) {
                0 -> loadItems()
                1 -> {
                    result.throwOnFailure()
                    publishItems((result as Iterable<Notebook>).sortedWith(SortComparator(0)))
                }
                2 -> {
                    result.throwOnFailure()
                    onCountsLoaded(result)
                }
                else -> {
                    result.throwOnFailure()
                    // currentId names the notebook whose entries just arrived; after storing its
                    // count, the loop continues with the remaining notebooks.
                    val pair = currentId to (result as List<*>).size
                    counts[pair.first] = pair.second
                    countEntries()
                }
            }
        } catch (e: Throwable) {
            progressBar?.visibility = View.GONE
            throw e
        }
    }

    private fun loadItems(): Any? {
        val cache = host.mainSectionCache
        synchronized(cache.lock) { version = cache.version }
        val cached = host.lastItems
        // Cached lastItems are published as they are, with no load and no SortComparator pass.
        if (cached != null) return publishItems(cached)
        label = 1
        val loaded = host.settings.runOnIo(this)
        if (loaded === COROUTINE_SUSPENDED) return loaded
        return publishItems((loaded as Iterable<Notebook>).sortedWith(SortComparator(0)))
    }

    private fun publishItems(loaded: List<Notebook>): Any? {
        items = loaded
        // Clearing lastItems means a cached list is used for one load only.
        host.lastItems = null
        // The header load is launched only when replaceShelf returns true.
        if (host.mainSectionCache.replaceShelf(items, version)) {
            host.scope.launch(block = LoadHeaderLambda(host, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        }

        // A pending sort order puts its ids first; notebooks it doesn't list follow in loaded order.
        val sortOrder = host.sortOrder
        if (sortOrder != null) {
            val byId = items.associateBy { it.id }
            val original = host.originalSortOrder ?: emptyList()
            host.allItems = original.mapNotNull { byId[it] } + items.filter { it.id !in original }
            // For example, sortOrder [b, a] with loaded [a, b, c] gives [b, a, c]; ids that were
            // not loaded are dropped by mapNotNull.
            items = sortOrder.mapNotNull { byId[it] } + items.filter { it.id !in sortOrder }
            host.sortOrder = null
            host.originalSortOrder = null
        }
        // A cancelled job throws here, and the catch then hides the progress bar.
        context.ensureActive()
        if (host.mode != "shelf") {
            progressBar?.visibility = View.GONE
            return Unit
        }
        val ids = items.map { it.id }.toSet()
        // The notebooks are shown at once with the previously known counts, kept only for ids that
        // are still present.
        host.updateItems(items, host.shelfCounts.filterKeys { it in ids })
        progressBar?.visibility = View.GONE
        // Counts are fetched only when the shelf is not sorted.
        if (!host.sorted) {
            val settings = host.settings
            val idList = items.map { it.id }
            label = 2
            val loadedCounts = (suspend { kotlinx.coroutines.withContext(Dispatchers.IO, IndexFetcher(idList, settings, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(this)
            if (loadedCounts === COROUTINE_SUSPENDED) return loadedCounts
            return onCountsLoaded(loadedCounts)
        }
        progressBar?.visibility = View.GONE
        return Unit
    }

    private fun onCountsLoaded(loaded: Any?): Any? {
        // A null map means the fetch returned nothing, which triggers counting per notebook.
        val fetched = loaded as Map<String, Int>?
        if (fetched != null) return finish(fetched)
        // No counts came back: count each notebook's entries one by one.
        counts = LinkedHashMap()
        pending = items.iterator()
        return countEntries()
    }

    private fun countEntries(): Any? {
        // The locals alias the fields, so after a resume the loop continues from the iterator's
        // current position.
        val built = counts
        val iterator = pending
        while (iterator.hasNext()) {
            val id = iterator.next().id
            currentId = id
            // label and currentId are set before the call so that a resume at label 3 knows which
            // notebook the result belongs to.
            label = 3
            val entries = host.settings.entriesFor(id, this)
            if (entries === COROUTINE_SUSPENDED) return entries
            val pair = id to (entries as List<*>).size
            built[pair.first] = pair.second
        }
        return finish(built)
    }

    private fun finish(loadedCounts: Map<String, Int>): Any? {
        context.ensureActive()
        // The mode and sorted flags are checked again here because they are read after the
        // suspensions.
        if (host.mode == "shelf" && !host.sorted) {
            host.updateItems(items, loadedCounts)
        }
        progressBar?.visibility = View.GONE
        return Unit
    }
}
