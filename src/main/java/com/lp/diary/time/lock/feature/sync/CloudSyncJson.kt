/*
 * Converts cloud-sync index objects into null-free JSON trees and merges several copies of one
 * index into a single JSON string. buildSyncJson parses each copy by index name and takes the
 * first copy as the base. It then rebuilds the base's entry list with mergeByKey, whose mode
 * chooses a timestamp merge, mergeRecords, or a newest-wins pick. compareJsonValues gives a total
 * order over the trees and serves as the final tie-break in these merges.
 */
package com.lp.diary.time.lock.feature.sync

import app.cloud.CloudFileItem
import app.util6.ArchiveUtils
import app.notebook.NotebookArchive
import com.lp.diary.time.lock.data.cloud.CloudMood
import com.lp.diary.time.lock.data.cloud.CloudMoodList
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.squareup.moshi.Moshi
import java.math.BigDecimal

/**
 * Cloud-sync JSON helpers: canonical map construction + semantic merging.
 */
object CloudSyncJson {
  val moshi = Moshi.Builder().build()
  /**
   * Untyped adapter that writes the merged maps back out as JSON text.
   */
  val anyAdapter = moshi.adapter(Any::class.java)
  val syncTypeNames = setOf(
    "SyncInfoList",
    "MoodList",
    "LabTagList",
    "TemplateList",
    "HeadInfo",
    "DiaryLocations",
    "NoteBookSettings"
  )

  /**
   * Map entries with null values are dropped at every depth, but null list elements stay; e.g.
   * {"a":null,"b":[null,{"c":null}]} becomes {"b":[null,{}]}. A non-String key throws on the cast.
   */
  fun stripNulls(value: Any?): Any? {
    return when (value) {
      is Map<*, *> -> value.entries
        .filter { it.value != null }
        .associate { (key, item) -> key as String to stripNulls(item) }

      is List<*> -> value.map(::stripNulls)
      else -> value
    }
  }

  fun toCloudMap(value: Any): Any? {
    val normalized = if (value is CloudMood) value.normalizedForCloud() else value
    val json = stripNulls(moshi.adapter(normalized.javaClass).toJsonValue(normalized))
    // Only the top-level minVersion is removed, and non-map results pass through unchanged.
    return if (json is Map<*, *>) json.filterKeys { it != "minVersion" } else json
  }

  fun compareEntries(left: CloudFileItem, right: CloudFileItem): Int {
    // Null driveId or id compares as an empty string, so it sorts before any non-empty value.
    return utf8(left.name, right.name).takeIf { it != 0 }
      ?: utf8(left.driveId.orEmpty(), right.driveId.orEmpty()).takeIf { it != 0 }
      ?: utf8(left.id.orEmpty(), right.id.orEmpty())
  }

  /** Orders JSON values first by kind, then by content. */
  fun jsonTypeRank(value: Any?): Int {
    // Any value outside the six JSON kinds throws.
    return when (value) {
      null -> 0
      is Boolean -> 1
      is Number -> 2
      is String -> 3
      is List<*> -> 4
      is Map<*, *> -> 5
      else -> throw IllegalStateException("Invalid JSON")
    }
  }

  fun asLong(value: Any?): Long {
    // Null and non-numbers read as 0, and fractions truncate, so 3.9 gives 3.
    return (value as? Number)?.toLong() ?: 0L
  }

  internal fun utf8(a: String, b: String): Int {
    return app.common.AppUtils.compareUtf8(a, b)
  }

  fun compareJsonValues(left: Any?, right: Any?): Int {
    // Different kinds never compare by content, so any Boolean sorts before any number.
    val rankCompare = jsonTypeRank(left).compareTo(jsonTypeRank(right))
    if (rankCompare != 0) return rankCompare
    // Numbers compare through BigDecimal of their text, so 2 and 2.0 are equal.
    return when (left) {
      null -> 0
      is Boolean -> left.compareTo(right as Boolean)
      is Number -> BigDecimal(left.toString()).compareTo(BigDecimal((right as Number).toString()))
      is String -> utf8(left, right as String)
      is List<*> -> {
        val other = right as List<*>
        // Lists compare element by element over the shorter length, and then the shorter list
        // sorts first: [1] < [1,0], and [2] > [1,5].
        left.indices.take(minOf(left.size, other.size))
          .firstNotNullOfOrNull { index -> compareJsonValues(left[index], other[index]).takeIf { it != 0 } }
          ?: left.size.compareTo(other.size)
      }

      is Map<*, *> -> {
        val other = right as Map<*, *>
        // Keys are sorted by UTF-8 order, and the first differing key or the value under a shared
        // key decides; e.g. {"a":1} < {"b":0}.
        val leftKeys = left.keys.map { it as String }.sortedWith(Comparator(::utf8))
        val rightKeys = other.keys.map { it as String }.sortedWith(Comparator(::utf8))
        for (i in 0 until minOf(leftKeys.size, rightKeys.size)) {
          val compare = utf8(leftKeys[i], rightKeys[i]).takeIf { it != 0 }
            ?: compareJsonValues(left[leftKeys[i]], other[rightKeys[i]])
          if (compare != 0) return compare
        }
        leftKeys.size.compareTo(rightKeys.size)
      }

      else -> throw IllegalStateException("Invalid JSON")
    }
  }

  @Suppress("UNCHECKED_CAST")
  fun buildSyncJson(name: String, contents: List<String>): String {
    // NoteBookSettings bypasses the map merge and also the emptiness check below.
    if (name == "NoteBookSettings") {
      return ArchiveUtils.mergeArchives(contents.map { CloudIndexParser.noteBookSettings.parse(it) as NotebookArchive }).toJson()
    }
    // An unknown index name fails here, and MoodList copies are normalized before conversion.
    val values = contents.map { content ->
      val parsed: Any = when (name) {
        "DiaryLocations" -> CloudIndexParser.diaryLocations.parse(content)
        "HeadInfo" -> CloudIndexParser.headInfo.parse(content)
        "TemplateList" -> CloudIndexParser.templateList.parse(content)
        "MoodList" -> (CloudIndexParser.moodList.parse(content) as CloudMoodList).normalizedForCloud()
        "SyncInfoList" -> CloudIndexParser.syncInfoList.parse(content)
        "LabTagList" -> CloudIndexParser.labTagList.parse(content)
        else -> error("Unsupported index $name")
      }
      stripNulls(moshi.adapter(parsed.javaClass).toJsonValue(parsed)) as Map<String, Any?>
    }
    // Top-level fields not rewritten below come from the first copy only.
    require(values.isNotEmpty())
    val base = values.first().toMutableMap()
    // A missing minVersion counts as 0, so copies with 3, none and 5 give 5; DiaryLocations keeps
    // the base's value.
    if (name != "DiaryLocations") base["minVersion"] = values.maxOf { asLong(it["minVersion"]) }
    return when (name) {
      "MoodList" -> {
        // Mode 48 = 0x30 routes duplicate moods through mergeRecords.
        base["moodList"] = mergeByKey(values, "moodList", "uuid", "lastUpdateTime", 48)
        anyAdapter.toJson(stripNulls(base))
      }

      "TemplateList" -> {
        // Mode 112 = 0x70 switches every rule off: the larger lastUpdateTime wins, then the larger
        // entry by compareJsonValues.
        base["itemList"] = mergeByKey(values, "itemList", "uuid", "lastUpdateTime", 112)
        anyAdapter.toJson(stripNulls(base))
      }

      "LabTagList" -> {
        base["tagLabList"] = mergeByKey(values, "tagLabList", "uuid", "lastUpdateTime", 112)
        anyAdapter.toJson(stripNulls(base))
      }

      "HeadInfo" -> {
        // The copy with the largest lastUpdateTime overwrites base fields, with the earliest copy
        // winning a tie. Its minVersion is removed so the maximum above survives.
        base.putAll(values.maxWith(compareBy<Map<String, Any?>> { asLong(it["lastUpdateTime"]) }) - "minVersion")
        anyAdapter.toJson(stripNulls(base))
      }

      "SyncInfoList" -> {
        // Mode 96 = 0x60 leaves only the timestamp merge on.
        base["syncInfoList"] = mergeByKey(values, "syncInfoList", "uuid", "lastUpdateTime", 96)
        base["layout"] = values.mapNotNull { it["layout"] }.firstOrNull()
        val layoutStatuses = values.map { it["layoutStatus"] }
        // "ready" in any copy wins; otherwise the first non-null status, or null, which stripNulls
        // removes.
        base["layoutStatus"] = if (layoutStatuses.any { it == "ready" }) "ready" else layoutStatuses.filterNotNull().firstOrNull()
        // True if any copy has true, and null (later removed) when no copy holds a Boolean.
        base["layoutSourceMissing"] = values.mapNotNull { it["layoutSourceMissing"] as? Boolean }.takeIf { it.isNotEmpty() }?.any { it }
        anyAdapter.toJson(stripNulls(base))
      }

      "DiaryLocations" -> {
        // Mode 80 = 0x50 makes a deleted place beat a live one whatever its placeUpdateTime. Every
        // place needs a Boolean isDeleted, or the cast throws.
        base["places"] = mergeByKey(values, "places", "placeUuid", "placeUpdateTime", 80)
        anyAdapter.toJson(stripNulls(base))
      }

      else -> error("Unsupported index $name")
    }
  }

  fun parseSyncInfoList(values: List<CloudSyncInfoList>): CloudSyncInfoList {
    // Each list is serialized to text, merged as a SyncInfoList, and parsed back into one object.
    return CloudIndexParser.syncInfoList.parse(buildSyncJson("SyncInfoList", values.map { moshi.adapter(CloudSyncInfoList::class.java).toJson(it) })) as CloudSyncInfoList
  }

  @Suppress("UNCHECKED_CAST")
  fun mergeMoods(local: CloudMood, cloud: CloudMood): CloudMood {
    val adapter = moshi.adapter(CloudMood::class.java)
    // Both sides are normalized and null-stripped before mergeRecords, and a null read-back
    // throws.
    val localMap = stripNulls(adapter.toJsonValue(local.normalizedForCloud())) as Map<String, Any?>
    val cloudMap = stripNulls(adapter.toJsonValue(cloud.normalizedForCloud())) as Map<String, Any?>
    return requireNotNull(adapter.fromJsonValue(mergeRecords(localMap, cloudMap)))
  }

  /**
   * Merges the entries of list [name] across [values] by their [key].
   * Each set bit of [mode] switches one rule off: 0x10 the timestamp merge,
   * 0x20 the isDeleted tie-break, 0x40 the record merge.
   */
  @Suppress("UNCHECKED_CAST")
  fun mergeByKey(
    values: List<Map<*, *>>,
    name: String,
    key: String,
    timeKey: String,
    mode: Int = 0,
  ): List<Map<String, Any?>> {
    // byTime is checked first, so when it is on the other two flags have no effect.
    val byTime = mode and 0x10 == 0
    val tieByDeleted = mode and 0x20 == 0
    val byDesiredSemantics = mode and 0x40 == 0
    // Entries are grouped by key across copies and reduced left to right, so three copies give
    // merge(merge(a,b),c). A missing list or key throws on the cast.
    val merged = values.flatMap { map -> map[name] as List<Map<String, Any?>> }
      .groupBy { it[key] as String }.mapValues { (_, items) ->
        items.reduce { left, right ->
          when {
            byTime -> {
              val newer = when {
                // The lastUpdateTime key is read directly, not timeKey. Ties go to the higher
                // status, then the larger diaryTime, and left wins a full tie.
                asLong(left["lastUpdateTime"]) > asLong(right["lastUpdateTime"]) -> left
                asLong(left["lastUpdateTime"]) < asLong(right["lastUpdateTime"]) -> right
                asLong(left["status"]) != asLong(right["status"]) -> if (asLong(left["status"]) > asLong(right["status"])) left else right
                compareJsonValues(left["diaryTime"], right["diaryTime"]) >= 0 -> left
                else -> right
              }
              var out = newer.toMutableMap()
              // Each pin or favorite pair comes from the side with the larger meta time. E.g. left
              // lastUpdateTime 9 with metaUpdateTime 2, against right 5 with 7, gives left's body
              // with right's pinTime.
              listOf("metaUpdateTime" to "pinTime", "favoriteUpdateTime" to "favoriteTime").forEach { (meta, value) ->
                val use = when {
                  asLong(left[meta]) > asLong(right[meta]) -> left
                  asLong(left[meta]) < asLong(right[meta]) -> right
                  compareJsonValues(left[value], right[value]) >= 0 -> left
                  else -> right
                }
                out[meta] = use[meta]
                out[value] = use[value]
              }
              // When both sides lack a comment time, 0 is stored.
              out["commentUpdateTime"] = maxOf(asLong(left["commentUpdateTime"]), asLong(right["commentUpdateTime"]))
              out
            }

            byDesiredSemantics -> mergeRecords(left, right)
            else -> {
              val choice = when {
                // compareTo gives 1 when only right is deleted, which picks right.
                tieByDeleted && (right["isDeleted"] as Boolean) != (left["isDeleted"] as Boolean) -> (right["isDeleted"] as Boolean).compareTo(left["isDeleted"] as Boolean)
                asLong(right[timeKey]) != asLong(left[timeKey]) -> asLong(right[timeKey]).compareTo(asLong(left[timeKey]))
                else -> compareJsonValues(right, left)
              }
              if (choice > 0) right else left
            }
          }
        }
      }
    // The output is ordered by key, independent of the order of the copies.
    return merged.keys.sortedWith(Comparator(::utf8)).map { merged.getValue(it) }
  }

  fun mergeRecords(left: Map<String, Any?>, right: Map<String, Any?>): Map<String, Any?> {
    val key = "lastUpdateTime"
    // A missing type also reads as 0, and a type-0 record beats a non-type-0 one regardless of
    // times.
    val deleted = asLong(left["type"]) == 0L
    if (deleted != (asLong(right["type"]) == 0L)) {
      return if (deleted) left else right
    }
    val timeCompare = asLong(left[key]).compareTo(asLong(right[key]))
    if (!deleted) {
      // An equal compare keeps left.
      val compare = timeCompare.takeIf { it != 0 } ?: compareJsonValues(left, right)
      return if (compare < 0) right else left
    }
    val op = asLong(left["contentUpdateTime"])
    val os = asLong(right["contentUpdateTime"])
    val sortCompare = timeCompare.takeIf { it != 0 } ?: compareJsonValues(left["sortNum"], right["sortNum"])
    // With no contentUpdateTime on either side, the whole record comes from the ordering winner.
    if (op == 0L && os == 0L) {
      val compare = sortCompare.takeIf { it != 0 } ?: compareJsonValues(left, right)
      return if (compare < 0) right else left
    }
    // Ordering fields come from one side, the content from the other.
    val o = if (sortCompare >= 0) left else right
    // Status 3 wins first, then the larger contentUpdateTime, then a compare that ignores sortNum
    // and lastUpdateTime.
    val contentCompare = (asLong(left["status"]) == 3L).compareTo(asLong(right["status"]) == 3L).takeIf { it != 0 }
      ?: op.compareTo(os).takeIf { it != 0 }
      ?: compareJsonValues(left - "sortNum" - key, right - "sortNum" - key)
    val base = if (contentCompare < 0) right else left
    val extra = mapOf(
      "sortNum" to o["sortNum"],
      "lastUpdateTime" to o["lastUpdateTime"]
    )
    // E.g. left with lastUpdateTime 9 and contentUpdateTime 10, against right with 7 and 20, gives
    // right's content carrying left's sortNum and lastUpdateTime 9.
    return LinkedHashMap(base).apply { putAll(extra) }
  }
}
