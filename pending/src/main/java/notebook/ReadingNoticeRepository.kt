package notebook

import kotlinx.coroutines.ensureActive
import dev.obtafen.core.YourDiaryContentIssue
import app.dialog2.SingletonFactory

class ReadingNoticeRepository(
    val dataSource: DiaryHost,
    val config: ReadingConfiguration,
) {
    /**
     * The third argument true makes iteration order least recently accessed first. Each access is
     * guarded by synchronizing on the map itself.
     */
    val pairCache = LinkedHashMap<String, Pair<*, *>>(64, 0.75f, true)

    /**
     * Replaced as a whole map and never mutated. Volatile so other threads read the latest
     * reference.
     */
    @Volatile
    var headers: Map<String, YourDiaryHeader> = emptyMap()
    val resultCache = LinkedHashMap<String, ReadingReport>(64, 0.75f, true)

    fun buildSummary(s: String, issue: YourDiaryContentIssue, caller: RestoreFiles): NotebookEntry {
        // A missing header fails before either cache is touched.
        val yourDiaryHeader = headers[s] ?: throw IllegalStateException("diary-header-unavailable")
        caller.context.ensureActive()
        synchronized(pairCache) {
            // Any pair cached for this key is dropped before a new result is produced.
            pairCache.remove(s)
        }
        // Rich content is empty, so the scan sees only the header and this one issue.
        val result = ContentScanner.scanContent(
            DiaryRecord(
                header = yourDiaryHeader,
                richContent = "",
                sourceIssues = listOf(issue),
            ), config.limits, SingletonFactory(2)
        )
        cacheResult(s, result.report)
        return config.buildNotice(result)
    }

    /**
     * loadHeader returns Any?, so the casts throw if it is null or not an Iterable. Summaries are
     * fetched one after another.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun collectSummaries(s: String): List<NotebookEntry> = (loadHeader(s) as Iterable<DiaryEntryRef>)
        .map { fetchSummary(it.id) as NotebookEntry }

    suspend fun fetchSummary(id: String): Any? {
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO, RestoreFiles(this, null, id) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?)
    }

    suspend fun loadHeader(s: String): Any? = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO, PageRenderer2(this, null, s) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?)

    suspend fun runOnIo(): Any? {
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO, ThemeColors(this, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?)
    }

    fun cacheResult(s: String, report: ReadingReport) {
        synchronized(resultCache) {
            // Inserting marks this key most recently used, so eviction never removes it.
            resultCache[s] = report
            // Access-ordered map: drop the least recently used entries beyond 64.
            while (resultCache.size > 64) {
                val keys = resultCache.keys
                resultCache.remove(keys.first())
            }
        }
    }
}
