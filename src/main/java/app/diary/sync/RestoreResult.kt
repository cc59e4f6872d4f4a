package app.diary.sync

/**
 * 恢复结果
 */
data class RestoreResult(val records: List<MutableMap<String, Any>>, val commentsReferences: Map<String, Any>) {
    /**
     * Prints as Result(...) instead of the data class default of RestoreResult(...).
     */
    override fun toString(): String = "Result(records=$records, commentsReferences=$commentsReferences)"
}
