package diary

import com.lp.diary.time.lock.database.table.Diary

/**
 * One diary whose HTML content failed to parse: the content as stored, the plain text shown
 * instead, and the parse error.
 */
data class ParseErrorInfo(
    val diary: Diary,
    val originalContent: String,
    val fallbackContent: String,
    val exception: Exception,
)

/**
 * HTML parse failures of this process, by diary uuid. The place that falls back to plain text
 * stores an entry; the preview pager shows a one-time dialog for the entry of the diary on screen
 * and removes it.
 */
object ParseErrorRegistry {
    @JvmField
    val errors: MutableMap<String, ParseErrorInfo> = java.util.concurrent.ConcurrentHashMap()

    /** Stores the failure of [diary]; an earlier entry for the same diary is kept. */
    @JvmStatic
    fun record(diary: Diary, originalContent: String, fallbackContent: String, exception: Exception) {
        errors.putIfAbsent(diary.uuid, ParseErrorInfo(diary, originalContent, fallbackContent, exception))
    }
}
