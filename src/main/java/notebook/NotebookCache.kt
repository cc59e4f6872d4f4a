package notebook

import app.titles.contentsTitle
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Caches notebook pages in summary order so reading does not rebuild every page repeatedly.
 *
 * @property dataSource The underlying diary reading data source.
 * @property notebookID The notebook identifier loaded through the data source.
 * @property contentsScope The scope used for single-flight contents loading; loading fails without it.
 */
class NotebookCache(
  private val dataSource: ReadingNoticeRepository?,
  val notebookID: String,
  private val contentsScope: CoroutineScope?,
) {
  var snapshot: Snapshot? = null
    private set
  private var pendingLoad: Deferred<Snapshot>? = null
  private var entriesLoaded = false
  private var cacheGeneration = 0
  private var pageCacheBytes = 0L
  /**
   * Access order is on, so each get moves a key to the end and keys.first() is always the least
   * recently used entry.
   */
  private val entryCache = LinkedHashMap<String, NotebookEntry>(ENTRY_CACHE_MAX, 0.75f, true)
  private val pageCache = LinkedHashMap<String, NotebookContentsItem>(PAGE_CACHE_MAX_ENTRIES, 0.75f, true)
  private var onEvicted: ((String) -> Unit)? = null
  private val titles = LinkedHashMap<String, ContentsTitle>()
  /** Titles worked out so far, by entry id. */
  val titleCache: Map<String, ContentsTitle> get() = titles

  /** Loads the notebook's entries directly from the data source. */
  suspend fun loadEntries(): List<NotebookEntry> = dataSource!!.collectSummaries(notebookID)

  /**
   * Returns the loaded snapshot. All callers share the same [pendingLoad]; once it completes, cached
   * pages, entries and titles whose summaries changed are dropped.
   */
  private suspend fun refresh(): Snapshot {
    if (entriesLoaded) {
      snapshot?.let { return it }
    }
    val source = dataSource
    val generation = cacheGeneration
    val reusable = snapshot
    val job =
      pendingLoad ?: requireNotNull(contentsScope).async {
        val snapshotID =
          RefreshLoader(requireNotNull(source), this@NotebookCache, reusable)
            .refresh().summaries
            .mapNotNull(NotebookEntrySummary::id)
        // The cached snapshot is reused only when its summary ids match the fresh ones in the same
        // order; otherwise everything reloads.
        reusable?.takeIf { it.summaries.map(NotebookEntrySummary::id) == snapshotID }
          ?: loadAll(source)
      }
    pendingLoad = job
    try {
      val loaded = job.await()
      // A caller cancelled while awaiting the shared job returns without committing its result.
      coroutineContext.ensureActive()
      // A generation change during the await means this result is stale, so it is discarded rather
      // than stored.
      if (generation != cacheGeneration) throw CancellationException()
      if (entriesLoaded) {
        // Another caller may have committed while this one awaited; its snapshot wins.
        snapshot?.let { return it }
      }
      val previous = snapshot?.summaries?.associateBy(NotebookEntrySummary::id).orEmpty()
      val unchangedRevisions =
        loaded
          .summaries
          .filter { it.revision != null && previous[it.id] == it }
          .mapTo(mutableSetOf(), NotebookEntrySummary::id)
      // The list is copied first so the map is not modified while it is being iterated.
      val evictedPages = pageCache.entries.filter { it.key !in unchangedRevisions }
      evictedPages.forEach {
        pageCacheBytes -= it.value.sizeBytes
        pageCache.remove(it.key)
      }
      entryCache.keys.retainAll(unchangedRevisions)
      titles.keys.retainAll(unchangedRevisions)
      snapshot = loaded
      entriesLoaded = true
      pendingLoad = null
      return loaded
    } catch (error: Exception) {
      // The job is cleared only once it has finished, so an active load stays shared when just
      // this caller was cancelled.
      if (generation == cacheGeneration && !job.isActive) pendingLoad = null
      throw error
    }
  }

  fun putEntry(entry: NotebookEntry) {
    val title = contentsTitle(entry)
    // The callback runs only when the title differs, including the first time an id is seen.
    if (titles[entry.id] != title) {
      titles[entry.id] = title
      onEvicted?.let { callback -> callback(entry.id) }
    }
    entryCache[entry.id] = entry
    while (entryCache.size > ENTRY_CACHE_MAX) entryCache.remove(entryCache.keys.first())
  }

  /**
   * Emits the Contents pages matching [queryText] in snapshot order, batched so that at most one
   * emission happens every 100 ms until the last page; a blank query emits every page at once.
   */
  suspend fun loadPages(queryText: String, emit: (List<NotebookContentsItem>, Boolean) -> Any?) {
    val initial = refresh()
    val source = dataSource
    val query = queryText.trim().toString()
    if (query.isEmpty()) {
      emit(initial.index.items, true)
      return
    }
    val batch = mutableListOf<NotebookContentsItem>()
    var emittedAt = 0L

    for ((index, summary) in initial.index.items.withIndex()) {
      coroutineContext.ensureActive()
      val publicItem =
        pageCache[summary.entry.id] ?: run {
          val entry =
            entryCache[summary.entry.id] ?: initial.entries[summary.entry.id]
              ?: source?.fetchSummary(id = summary.entry.id) ?: summary.entry
          val page =
            withContext(Dispatchers.Default) {
              contentsItem(entry)
            }
          putEntry(entry)
          val bytes = page.sizeBytes
          // A page over the byte limit is returned but never cached, so it cannot flush the whole
          // cache.
          if (bytes <= PAGE_CACHE_MAX_BYTES) {
            // The old copy is removed first so its bytes are not counted twice.
            pageCache.remove(page.entry.id)?.let { pageCacheBytes -= it.sizeBytes }
            pageCache[page.entry.id] = page
            pageCacheBytes += bytes
            // The new page is most recent and within both limits, so eviction stops before
            // reaching it.
            while (pageCache.size > PAGE_CACHE_MAX_ENTRIES || pageCacheBytes > PAGE_CACHE_MAX_BYTES) {
              val evicted = pageCache.keys.first()
              pageCacheBytes -= requireNotNull(pageCache.remove(evicted)).sizeBytes
            }
          }
          page
        }
      val match =
        withContext(Dispatchers.Default) {
          contentsMatch(publicItem, query)
        }
      if (match != null) batch += match
      val complete = index == initial.index.items.lastIndex
      val now = System.nanoTime()
      // The batch is never cleared, so every emission repeats all matches found so far.
      if (!complete && now - emittedAt < 100_000_000L) continue
      emit(batch.toList(), complete)
      emittedAt = now
    }
    // An empty index never enters the loop, so one empty, complete emission is sent here.
    if (initial.index.items.isEmpty()) {
      emit(emptyList(), true)
    }
  }

  // Approximate memory footprint of a cached page: two bytes per character plus a fixed cost per block.
  private val NotebookContentsItem.sizeBytes get() = (body.length + entry.title.length + entry.blocks.sumOf { it.text.length } + entry.blocks.size * 32L) * Char.SIZE_BYTES

  /** Every entry of the notebook, loaded in full. */
  private suspend fun loadAll(source: ReadingNoticeRepository): Snapshot {
    val entries = source.collectSummaries(notebookID)
    val summaries = entries.map { NotebookEntrySummary(id = it.id, title = it.title, date = it.date) }
    return withContext(Dispatchers.Default) { SnapshotBuilder(summaries, null, entries).build() }
  }

  /** The contents row for one entry: its day, body text and title. */
  private fun contentsItem(entry: NotebookEntry): NotebookContentsItem = DayGroupedContents(listOf(entry)).items.first()

  /** The row when its title or body contains [query], ignoring case; otherwise null. */
  private fun contentsMatch(item: NotebookContentsItem, query: String): NotebookContentsItem? =
    item.takeIf { it.title.contains(query, ignoreCase = true) || it.body.contains(query, ignoreCase = true) }

  fun clear() {
    entryCache.clear()
    pageCache.clear()
    pageCacheBytes = 0L
    cacheGeneration++
    pendingLoad = null
    // A snapshot without entries is kept and still counts as loaded.
    if ((snapshot?.entries?.isNotEmpty() ?: false)) {
      snapshot = null
      entriesLoaded = false
    }
  }

  private companion object {
    /**
     * 8 MiB, which is 8,388,608 bytes.
     */
    const val PAGE_CACHE_MAX_BYTES = 8 * 1024 * 1024
    const val PAGE_CACHE_MAX_ENTRIES = 256
    const val ENTRY_CACHE_MAX = 64
  }
}
