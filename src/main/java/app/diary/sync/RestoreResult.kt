/*
 * Holds restored records plus review reference sets per string key, printed as Result(...).
 */
package app.diary.sync

/**
 * 恢复结果
 */
data class RestoreResult<R>(val records: List<R>, val reviewRefs: Map<String, Set<String>>) {
    override fun toString(): String = "Result(records=$records, reviewRefs=$reviewRefs)"
}
