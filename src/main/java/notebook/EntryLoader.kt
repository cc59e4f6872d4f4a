/*
 * Builds a NotebookEntry for one diary id. It checks the id, fetches and validates the record,
 * then either reuses a memoized entry or scans the content on the default dispatcher. pairCache is
 * locked on itself and maps each id to its last record and the entry built from it. Reports reach
 * the repository through cacheResult.
 */
package notebook

import dev.obtafen.core.YourDiaryContentIssue
import dev.obtafen.core.YourDiaryReadingStatus
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class EntryLoader(
  private val cache: ReadingNoticeRepository,
  private val diaryId: String
) {
  suspend fun load(): NotebookEntry {
    coroutineContext.ensureActive()
    // An unsafe id first records an unavailable report with zero counts, then error throws
    // IllegalStateException.
    if (!TextSanitizer.isSafeFileName(diaryId)) {
      cache.cacheResult(
        diaryId,
        ReadingReport(
          YourDiaryReadingStatus.unavailable,
          listOf(YourDiaryContentIssue.invalidIdentity),
          0,
          0
        )
      )
      error("invalid-diary-identity")
    }

    val diary = try {
      app.notebook.DiaryRecordFetcher(diaryId).run()
    } catch (error: CancellationException) {
      // Rethrown so that cancellation is not turned into a loadFailed summary.
      throw error
    } catch (exception: Exception) {
      // Any other failure returns a loadFailed summary, unless the coroutine was cancelled in the
      // meantime.
      coroutineContext.ensureActive()
      return cache.buildSummary(diaryId, YourDiaryContentIssue.loadFailed)
    }

    coroutineContext.ensureActive()
    // toList gives the kept record its own copy of the issues list.
    val input = diary.copy(
      sourceIssues = diary.sourceIssues?.toList()
    )
    val header = input.header
    // The record must carry the requested uuid and status 1; otherwise an invalidIdentity summary
    // is returned and nothing is memoized.
    if (header.uuid != diaryId || header.status != 1) {
      return cache.buildSummary(diaryId, YourDiaryContentIssue.invalidIdentity)
    }

    val cached = synchronized(cache.pairCache) { cache.pairCache[diaryId] }
    // A hit needs the whole record to equal the stored one, and it skips both the scan and the
    // report update.
    if (cached?.first == input) return cached.second

    val result = withContext(Dispatchers.Default) {
      // The callback calls ensureActive on the scanning scope, so a long scan can stop when the
      // load is cancelled.
      ContentScanner.scanContent(input, cache.config.limits) { ensureActive() }
    }
    coroutineContext.ensureActive()
    cache.cacheResult(diaryId, result.report)
    val entry = cache.config.buildNotice(result)
    synchronized(cache.pairCache) {
      // Unavailable results are never memoized and also drop any earlier pair for the id.
      if (result.report.status != YourDiaryReadingStatus.unavailable) {
        cache.pairCache[diaryId] = input to entry
        // Drop the oldest records while more than 64 are kept or their text takes more than 8 MiB.
        while (
          cache.pairCache.size > 64 ||
          cache.pairCache.values.sumOf { (record, _) ->
            (record.richContent.length.toLong() +
              record.smallContent.length +
              record.picNames.length +
              record.header.title.length +
              (record.weather?.length ?: 0) +
              (record.mood?.length ?: 0) +
              (record.timeZoneID?.length ?: 0)) * 4
          } > 8388608L
        ) {
          // For example, three records of 1,000,000 characters count as 12,000,000; one removal
          // leaves 8,000,000, which is within 8,388,608.
          cache.pairCache.remove(cache.pairCache.keys.first())
        }
      } else {
        cache.pairCache.remove(diaryId)
      }
    }
    return entry
  }
}
