// Stand-in for androidx.paging (paging-common), which no registry here serves: a paged list, its
// transforms (map, insertSeparators), the Pager that makes one from a PagingSource, and cachedIn.
// A PagingData is a stream of snapshots of the list loaded so far; the adapter presenting it tells
// it which positions are read, and it loads the next (or previous) page when a read comes within
// prefetchDistance of an end.
package androidx.paging

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn

/** The list loaded so far and whether both ends of the data are reached. */
internal class Snapshot<T>(
    val items: List<T>,
    val startReached: Boolean,
    val endReached: Boolean,
    val states: LoadStates,
)

/** Receives the presenter's reads, as (position, size of the presented list). */
internal fun interface HintReceiver {
    fun accessHint(index: Int, presentedSize: Int)
}

class PagingData<T : Any> internal constructor(
    internal val snapshots: Flow<Snapshot<T>>,
    internal val hintReceiver: HintReceiver,
) {
    companion object {
        private val doneStates = LoadStates(
            LoadState.NotLoading(false), LoadState.NotLoading(true), LoadState.NotLoading(true))

        @JvmStatic
        fun <T : Any> from(data: List<T>): PagingData<T> =
            PagingData(flowOf(Snapshot(data, true, true, doneStates))) { _, _ -> }
    }
}

fun <T : Any, R : Any> PagingData<T>.map(transform: suspend (T) -> R): PagingData<R> =
    PagingData(snapshots.map { s -> Snapshot(s.items.map { transform(it) }, s.startReached, s.endReached, s.states) }, hintReceiver)

/**
 * Inserts generator(before, after) between neighbours where it is not null; at the start of the
 * list (before = null) once the start is reached, at the end (after = null) once the end is.
 */
fun <T : R, R : Any> PagingData<T>.insertSeparators(generator: suspend (T?, T?) -> R?): PagingData<R> =
    PagingData(snapshots.map { s ->
        val out = ArrayList<R>(s.items.size * 2)
        if (s.startReached) generator(null, s.items.firstOrNull())?.let { out.add(it) }
        s.items.forEachIndexed { i, item ->
            out.add(item)
            if (i < s.items.size - 1) {
                generator(item, s.items[i + 1])?.let { out.add(it) }
            } else if (s.endReached) {
                generator(item, null)?.let { out.add(it) }
            }
        }
        Snapshot(out, s.startReached, s.endReached, s.states)
    }, hintReceiver)

/** Shares the stream in scope, so that new collectors get the pages already loaded. */
fun <T : Any> Flow<PagingData<T>>.cachedIn(scope: CoroutineScope): Flow<PagingData<T>> =
    map { data -> PagingData(data.snapshots.shareIn(scope, SharingStarted.Lazily, 1), data.hintReceiver) }
        .shareIn(scope, SharingStarted.Lazily, 1)

class Pager<Key : Any, Value : Any> @JvmOverloads constructor(
    config: PagingConfig,
    initialKey: Key? = null,
    pagingSourceFactory: () -> PagingSource<Key, Value>,
) {
    /** A new PagingData each time the current source is invalidated. */
    val flow: Flow<PagingData<Value>> = channelFlow {
        while (true) {
            val source = pagingSourceFactory()
            val invalidated = CompletableDeferred<Unit>()
            source.registerInvalidatedCallback { invalidated.complete(Unit) }
            val fetcher = PageFetcher(source, config, initialKey)
            send(PagingData(fetcher.snapshots, fetcher))
            invalidated.await()
        }
    }
}

internal class PageFetcher<Key : Any, Value : Any>(
    private val source: PagingSource<Key, Value>,
    private val config: PagingConfig,
    private val initialKey: Key?,
) : HintReceiver {
    private val hints = Channel<Pair<Int, Int>>(Channel.CONFLATED)

    override fun accessHint(index: Int, presentedSize: Int) {
        hints.trySend(index to presentedSize)
    }

    val snapshots: Flow<Snapshot<Value>> = flow {
        val items = ArrayList<Value>()
        val idle = LoadState.NotLoading(false)
        var prevKey: Key? = null
        var nextKey: Key? = null
        when (val first = source.load(PagingSource.LoadParams.Refresh(initialKey, config.initialLoadSize, config.enablePlaceholders))) {
            is PagingSource.LoadResult.Page -> {
                items.addAll(first.data)
                prevKey = first.prevKey
                nextKey = first.nextKey
            }
            is PagingSource.LoadResult.Error -> {
                emit(Snapshot(emptyList(), false, false, LoadStates(LoadState.Error(first.throwable), idle, idle)))
                return@flow
            }
            is PagingSource.LoadResult.Invalid -> {
                source.invalidate()
                return@flow
            }
        }
        fun states(prependError: Throwable? = null, appendError: Throwable? = null) = LoadStates(
            idle,
            prependError?.let { LoadState.Error(it) } ?: LoadState.NotLoading(prevKey == null),
            appendError?.let { LoadState.Error(it) } ?: LoadState.NotLoading(nextKey == null),
        )
        emit(Snapshot(ArrayList(items), prevKey == null, nextKey == null, states()))
        while (!source.invalid && (prevKey != null || nextKey != null)) {
            val (index, size) = hints.receive()
            val append = nextKey
            val prepend = prevKey
            if (append != null && index >= size - 1 - config.prefetchDistance) {
                when (val r = source.load(PagingSource.LoadParams.Append(append, config.pageSize, config.enablePlaceholders))) {
                    is PagingSource.LoadResult.Page -> {
                        items.addAll(r.data)
                        nextKey = r.nextKey
                        emit(Snapshot(ArrayList(items), prevKey == null, nextKey == null, states()))
                    }
                    is PagingSource.LoadResult.Error -> {
                        emit(Snapshot(ArrayList(items), prevKey == null, false, states(appendError = r.throwable)))
                        return@flow
                    }
                    is PagingSource.LoadResult.Invalid -> source.invalidate()
                }
            } else if (prepend != null && index <= config.prefetchDistance) {
                when (val r = source.load(PagingSource.LoadParams.Prepend(prepend, config.pageSize, config.enablePlaceholders))) {
                    is PagingSource.LoadResult.Page -> {
                        items.addAll(0, r.data)
                        prevKey = r.prevKey
                        emit(Snapshot(ArrayList(items), prevKey == null, nextKey == null, states()))
                    }
                    is PagingSource.LoadResult.Error -> {
                        emit(Snapshot(ArrayList(items), false, nextKey == null, states(prependError = r.throwable)))
                        return@flow
                    }
                    is PagingSource.LoadResult.Invalid -> source.invalidate()
                }
            }
        }
    }
}
