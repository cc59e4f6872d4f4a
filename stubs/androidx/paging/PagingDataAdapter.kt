// Stand-in for androidx.paging (paging-runtime), which no registry here serves: a RecyclerView
// adapter that presents a PagingData, diffing each new snapshot against the list shown, and that
// reports the positions it reads so that further pages load.
package androidx.paging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder> @JvmOverloads constructor(
    private val diffCallback: DiffUtil.ItemCallback<T>,
) : RecyclerView.Adapter<VH>() {

    private var items: List<T> = emptyList()
    private var hintReceiver: HintReceiver? = null
    private var current: Job? = null
    private val loadStateListeners = ArrayList<(CombinedLoadStates) -> Unit>()
    private var loadStates: CombinedLoadStates? = null

    /** Presents pagingData until another is submitted; the work is tied to lifecycle. */
    fun submitData(lifecycle: Lifecycle, pagingData: PagingData<T>) {
        lifecycle.coroutineScope.launch { submitData(pagingData) }
    }

    /** Presents pagingData; suspends until another is submitted. */
    suspend fun submitData(pagingData: PagingData<T>) {
        coroutineScope {
            val job = launch(Dispatchers.Main.immediate) {
                hintReceiver = pagingData.hintReceiver
                pagingData.snapshots.collect { snapshot -> present(snapshot) }
            }
            current?.cancel()
            current = job
            job.join()
        }
    }

    private suspend fun present(snapshot: Snapshot<T>) {
        val old = items
        val new = snapshot.items
        val diff = withContext(Dispatchers.Default) {
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size
                override fun getNewListSize() = new.size
                override fun areItemsTheSame(o: Int, n: Int) = diffCallback.areItemsTheSame(old[o], new[n])
                override fun areContentsTheSame(o: Int, n: Int) = diffCallback.areContentsTheSame(old[o], new[n])
                override fun getChangePayload(o: Int, n: Int) = diffCallback.getChangePayload(old[o], new[n])
            })
        }
        items = new
        diff.dispatchUpdatesTo(this)
        val states = CombinedLoadStates(snapshot.states)
        if (states != loadStates) {
            loadStates = states
            for (listener in ArrayList(loadStateListeners)) listener(states)
        }
    }

    /** The item at position; reading it may load the next page. */
    protected fun getItem(position: Int): T? {
        hintReceiver?.accessHint(position, items.size)
        return items[position]
    }

    /** The item at position, without loading. */
    fun peek(index: Int): T? = items[index]

    override fun getItemCount(): Int = items.size

    fun addLoadStateListener(listener: (CombinedLoadStates) -> Unit) {
        loadStateListeners.add(listener)
        loadStates?.let(listener)
    }
}
