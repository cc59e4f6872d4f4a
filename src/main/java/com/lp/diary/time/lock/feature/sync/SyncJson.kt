package com.lp.diary.time.lock.feature.sync

import com.squareup.moshi.JsonReader
import okio.Buffer

/** JSON helpers of the diary bucket format (DiarySyncBuckets). */
internal object SyncJson {
    /** Reads one JSON object; anything after it, or a value of another kind, is rejected. */
    @Suppress("UNCHECKED_CAST")
    fun parseObject(json: String): Map<String, Any?> {
        JsonReader.of(Buffer().writeUtf8(json)).use { reader ->
            val map = reader.readJsonValue() as? Map<String, Any?> ?: throw IllegalArgumentException("Expected a JSON object")
            require(reader.peek() == JsonReader.Token.END_DOCUMENT) { "JSON has trailing data" }
            return map
        }
    }

    /** An identity counts as missing when it is absent, null or a blank string. */
    fun isMissing(value: Any?): Boolean = value == null || (value is String && value.isBlank())
}
