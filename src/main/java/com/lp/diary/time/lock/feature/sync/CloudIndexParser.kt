/*
 * Parses and checks cloud backup index JSON, then converts it into typed records with the shared
 * Moshi instance. parseIndexJson turns the text into a generic map and requires exactly one
 * top-level object. readIndexRecords adds the minVersion check and requires the requested key to
 * hold an array. parseRecords then checks each array element field by field before its adapter
 * converts it. parseSyncInfoList drops diary entries that have no uuid, then converts the whole
 * object. Moshi's readJsonValue returns JSON numbers as doubles, so integer fields go through
 * asLongStrict.
 */
package com.lp.diary.time.lock.feature.sync

import androidx.work.impl.model.m_2
import com.lp.diary.time.lock.data.cloud.CloudErrorChecker
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import okio.Buffer
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.TreeMap

object CloudIndexParser {
    val moshi: Moshi = Moshi.Builder().build()
    val syncInfoList = m_2(25, "SyncInfoList", CloudDispatchFunction(1), CloudDispatchFunction(6))
    val moodList = m_2(25, "MoodList", CloudDispatchFunction(7), CloudDispatchFunction(8))
    val labTagList = m_2(25, "LabTagList", DialogActionHandler<String, Any>(20), DialogActionHandler<List<Candidate>, Any?>(21))
    val templateList = m_2(25, "TemplateList", DialogActionHandler<String, Any>(22), DialogActionHandler<List<Candidate>, Any?>(23))
    val headInfo = m_2(25, "HeadInfo", DialogActionHandler<String, Any>(24), DialogActionHandler<List<Candidate>, Any?>(25))
    val diaryLocations = m_2(25, "DiaryLocations", CloudDispatchFunction(2), CloudDispatchFunction(3))
    val noteBookSettings = m_2(25, "NoteBookSettings", CloudDispatchFunction(4), CloudDispatchFunction(5))

    fun validateMinVersion(map: Map<String, Any?>): Int {
        // A missing key falls back to 10, but a key that is present with null fails in
        // asLongStrict.
        val value = map.takeIf { it.containsKey("minVersion") }?.let { map["minVersion"].asLongStrict() } ?: 10L
        // Range is checked before toInt so large values cannot wrap into a different int.
        require(value in 0..Int.MAX_VALUE)
        val version = value.toInt()
        CloudErrorChecker.checkVersion(version, "cloud-index")
        return version
    }

    fun readIndexRecords(json: String, key: String): Map<String, Any?> {
        val map = parseIndexJson(json)
        validateMinVersion(map)
        require(map[key] is List<*>) { "Missing index records: $key" }
        return map
    }

    // True when any diary record in the index has no usable uuid.
    fun containsValidSyncInfo(json: String): Boolean {
        val map = parseIndexJson(json)
        // A missing or non-array list yields false.
        val list = map["syncInfoList"] as? List<*> ?: return false
        return list.any {
            val record = it as? Map<*, *> ?: return@any false
            record["uuid"].isBlankOrNull()
        }
    }

    fun Any?.isBlankOrNull(): Boolean = this == null || (this as? String)?.isBlank() == true

    // Keeps the newest item per key (ties keep the earlier one) and orders the result by key.
    fun <T> distinctLatestBy(
        list: ArrayList<T>,
        selector: (T) -> Any?,
        latestBy: (T) -> Number,
    ): ArrayList<T> {
        val latest = LinkedHashMap<Any?, T>()
        for (item in list) {
            val current = latest[selector(item)]
            // Example for one key: a(t=5) is kept, b(t=5) is skipped, c(t=7) replaces a.
            if (current != null && latestBy(item).toLong() <= latestBy(current).toLong()) continue
            latest[selector(item)] = item
        }
        // TreeMap sorts by the keys' natural order, so the selector's keys must be comparable with
        // each other.
        return ArrayList(TreeMap(latest).values)
    }

    fun parseIndexJson(json: String): Map<String, Any?> {
        val source = Buffer().writeUtf8(json)
        JsonReader.of(source).use { reader ->
            val value = reader.readJsonValue()
            val map = value as? Map<String, Any?> ?: error("Index must be a JSON object")
            // Rejects text that has anything after the first JSON value.
            require(reader.peek() == JsonReader.Token.END_DOCUMENT) { "Index has trailing data" }
            return map
        }
    }

    fun Any?.asLongStrict(): Long {
        val value = this as? Number ?: throw IllegalArgumentException("Invalid integer")
        val double = value.toDouble()
        // Converting to long and back catches fractions and out-of-range values, for example 2.5
        // becomes 2, and 2.0 does not equal 2.5.
        require(!double.isInfinite() && !double.isNaN() && double == value.toLong().toDouble()) { "Invalid integer" }
        return value.toLong()
    }

    fun Any?.checkTimestamp() {
        val value = asLongStrict()
        // Zero is allowed, negatives are rejected, and the bound itself is excluded.
        require(value in 0L until 253_402_300_799_999L) { "Invalid timestamp" }
    }

    @Throws(IOException::class)
    fun parseSyncInfoList(json: String): CloudSyncInfoList {
        val map = parseIndexJson(json)
        // Throws IllegalStateException here, not IOException.
        val raw = map["syncInfoList"] as? List<*> ?: error("Missing diary list")
        // Non-object entries are kept; only objects whose uuid is null or blank are dropped.
        val filtered = raw.filterNot { item ->
            val record = item as? Map<*, *> ?: return@filterNot false
            record["uuid"].isBlankOrNull()
        }
        // An empty list passes; the call fails only when every entry lacked a uuid.
        if (raw.isNotEmpty() && filtered.isEmpty()) {
            throw IOException("Backup contains no identifiable diaries")
        }
        val adapter = moshi.adapter(CloudSyncInfoList::class.java)
        // The filtered list replaces syncInfoList, and all other top-level keys are passed through
        // unchanged.
        return requireNotNull(adapter.fromJsonValue(map + ("syncInfoList" to filtered)))
    }

    /**
     * Expects map[key] to be a list, which readIndexRecords checks; otherwise the cast throws.
     */
    fun <T> parseRecords(map: Map<String, Any?>, key: String, clazz: Class<T>, allowDuplicates: Boolean): ArrayList<T> {
        val keys = mutableSetOf<Any>()
        val adapter = moshi.adapter(clazz)
        return ArrayList((map[key] as List<*>)
            .mapNotNull { rawItem ->
                val raw = rawItem as? Map<String, Any?> ?: error("Invalid index record")
                // Diary records without an identity are skipped instead of rejected.
                if (key == "syncInfoList" && raw["uuid"].isBlankOrNull()) return@mapNotNull null
                // A numeric uuid fails here; only strings count.
                val recordId = raw["uuid"] as? String
                    ?: error("Missing index identity")
                require(recordId.isNotBlank()) { "Blank index identity" }
                // Once a uuid is added, a repeat makes add return false. When duplicates are
                // allowed, add is skipped.
                require(allowDuplicates || keys.add(recordId)) { "Duplicate index identity" }
                // lastUpdateTime is mandatory, because a missing value reads as null and
                // asLongStrict rejects it.
                raw["lastUpdateTime"].checkTimestamp()
                // Only statuses 1, 2 and 3 pass.
                require(raw["status"].asLongStrict() in 1L until 4L)
                for (field in listOf("name", "bg", "templateName", "templateDesc", "templateJson", "coreFileName", "moodColor")) {
                    // An explicit null also fails, since null is not a String.
                    require(!raw.containsKey(field) || raw[field] is String) { "Invalid $field" }
                }
                for (field in listOf("pinTime", "metaUpdateTime", "favoriteTime", "favoriteUpdateTime", "commentUpdateTime", "contentUpdateTime")) {
                    if (raw.containsKey(field) && raw[field] != null) raw[field].checkTimestamp()
                }
                if (raw.containsKey("sortNum")) {
                    require(raw["sortNum"].asLongStrict() in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong())
                }
                // Only checks that diaryTime, if non-null, is a whole number; the result is
                // discarded.
                raw["diaryTime"]?.asLongStrict()
                if (raw.containsKey("score")) {
                    val score = raw["score"] as? Number
                    // Unlike the other numbers, score may be fractional, but it must be finite.
                    require((score != null) && !score.toDouble().isInfinite() && !score.toDouble().isNaN())
                }
                if (raw.containsKey("type")) {
                    require(raw["type"].asLongStrict() in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong())
                }
                // Copies the record so the caller's map is left unchanged.
                val payload = LinkedHashMap(raw)
                // Null timestamps are stored as 0 so the adapter can read them as longs.
                listOf("pinTime", "metaUpdateTime", "favoriteTime", "favoriteUpdateTime", "commentUpdateTime")
                    .forEach { payload.takeIf { map -> map.containsKey(it) && map[it] == null }?.set(it, 0L) }
                // requireNotNull turns a null adapter result into an IllegalArgumentException.
                requireNotNull(adapter.fromJsonValue(payload))
            })
    }
}
