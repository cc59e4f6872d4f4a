/*
 * Loads notebooks, summaries and entries on the IO dispatcher through helper loaders, and builds
 * reading-notice entries. headers must hold an id before buildSummary is called for it. pairCache
 * and resultCache are access-ordered maps, and each is guarded by synchronizing on itself.
 */
package notebook

import kotlinx.coroutines.ensureActive
import dev.obtafen.core.YourDiaryContentIssue

class ReadingNoticeRepository(
    val dataSource: DiaryHost,
    val config: ReadingConfiguration,
) {
    /**
     * Access order (third constructor argument true) makes iteration start at the least recently
     * used key, which cacheResult relies on.
     */
    val pairCache = LinkedHashMap<String, Pair<DiaryRecord, NotebookEntry>>(64, 0.75f, true)

    @Volatile
    var headers: Map<String, YourDiaryHeader> = emptyMap()
    val resultCache = LinkedHashMap<String, ReadingReport>(64, 0.75f, true)

    suspend fun buildSummary(s: String, issue: YourDiaryContentIssue): NotebookEntry {
        // A missing header fails before any cache is touched.
        val yourDiaryHeader = headers[s] ?: throw IllegalStateException("diary-header-unavailable")
        kotlinx.coroutines.currentCoroutineContext().ensureActive()
        synchronized(pairCache) {
            // Any cached record/entry pair for this id is discarded before rescanning.
            pairCache.remove(s)
        }
        // Scans a record with empty rich content whose only source issue is the given one, so the
        // notice reflects just that issue.
        val result = ContentScanner.scanContent(
            DiaryRecord(
                header = yourDiaryHeader,
                richContent = "",
                sourceIssues = listOf(issue),
            ), config.limits, { }
        )
        cacheResult(s, result.report)
        return config.buildNotice(result)
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun collectSummaries(s: String): List<NotebookEntry> = loadHeader(s)
        .map { fetchSummary(it.id) }

    suspend fun fetchSummary(id: String): NotebookEntry {
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { EntryLoader(this@ReadingNoticeRepository, id).load() }
    }

    suspend fun loadHeader(s: String): List<NotebookEntrySummary> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { SummaryLoader(this@ReadingNoticeRepository, s).load() }

    @Suppress("UNCHECKED_CAST")
    suspend fun runOnIo(): List<Notebook> {
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { IndexReader(this@ReadingNoticeRepository).read() as List<Notebook> }
    }

    fun cacheResult(s: String, report: ReadingReport) {
        synchronized(resultCache) {
            resultCache[s] = report
            // Access-ordered map: drop the least recently used entries beyond 64.
            while (resultCache.size > 64) {
                val keys = resultCache.keys
                resultCache.remove(keys.first())
            }
        }
    }
}
