/*
 * Checks that a backup zip is well formed before it is used, and reads its index entries as text.
 * validate first rejects any entry that is not a unique relative path under LockTimeDiaryData. It
 * then reads the required SyncInfoList through readEntryText and either parses legacy records with
 * their review bundles or checks diary identifiers and the minimum version. Optional indexes are
 * parsed or version-checked after that, and any failure ends the check with a thrown exception.
 */
package com.lp.diary.time.lock.feature.backup

import com.lp.diary.time.lock.data.cloud.CloudErrorChecker
import com.lp.diary.time.lock.data.cloud.CloudHeadInfo
import com.lp.diary.time.lock.data.cloud.CloudLabTagList
import com.lp.diary.time.lock.data.cloud.CloudTemplateList
import com.lp.diary.time.lock.data.cloud.CloudVersionException
import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import com.lp.diary.time.lock.feature.review.CommentImageStore
import com.lp.diary.time.lock.feature.sync.CloudIndexParser
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets
import com.squareup.moshi.Moshi
import java.io.IOException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import app.util6.ArchiveUtils
import net.lingala.zip4j.ZipFile

@Throws(CloudVersionException::class, IOException::class, JSONException::class)
internal fun ZipFile.validate() {
    // Every entry must be a unique, relative path below LockTimeDiaryData.
    val seen = mutableSetOf<String>()
    fileHeaders.forEach { entry ->
        val normalized = entry.fileName.removePrefix("/").removeSuffix("/")
        val segments = normalized.split('/')
        val isDirectTarget = segments.firstOrNull() == "LockTimeDiaryData"
        // Empty segments catch doubled slashes, and seen.add returns false on a repeat, so two
        // names that are equal after normalizing fail.
        val validPath = !normalized.contains('\\') &&
            segments.all { it.isNotEmpty() && it != "." && it != ".." } &&
            seen.add(normalized)
        if (!isDirectTarget || !validPath) throw IOException("Invalid backup entry")
    }

    val moshi = Moshi.Builder().build()
    val syncInfoJson = requireNotNull(readEntryText("SyncInfoList", required = true))
    // A JSON object holding a records key selects the legacy path; text that is not a JSON object
    // throws JSONException here.
    val legacySyncJson = syncInfoJson
        .takeIf { sourceJson ->
            JSONObject(sourceJson).has("records")
        }
    if (legacySyncJson != null) {
        val homeProvider = LazyHomeProvider(9)
        // The parsed bundles are not kept, so this pass only lets parse errors reject the archive;
        // ids that fail normalizeUuid are skipped.
        DiarySyncBuckets.dedupeRecords(
            DiarySyncBuckets.parseRecords(
                legacySyncJson,
                null,
                homeProvider,
            ),
        ).forEach { record ->
            runCatching { CommentImageStore.normalizeUuid(record.id) }.getOrNull()?.let { normalized ->
                readEntryText("ReviewData/$normalized/ReviewContent", required = false)?.let { reviewJson ->
                    CommentImageStore.parseBundle(reviewJson, record.id)
                }
            }
        }
    } else {
        val syncInfo = CloudIndexParser.parseSyncInfoList(syncInfoJson)
        val seenUuids = mutableMapOf<String, String>()
        syncInfo.syncInfoList?.forEach { sync ->
            val uuid = sync.uuid
            val unsafeUuid = uuid == "." || uuid == ".." || uuid.contains('/') || uuid.contains('\\')
            // Identifiers are keyed in lowercase: AbC then abc returns AbC, which differs, and
            // throws, while abc twice returns an equal value and passes.
            if (unsafeUuid || seenUuids.putIfAbsent(uuid.lowercase(Locale.ROOT), uuid)?.equals(uuid) == false) {
                throw IOException("Invalid diary identifier")
            }
        }
        CloudErrorChecker.checkVersion(syncInfo.minVersion, "MBK-SyncInfoList")
    }
    // Absent optional indexes are skipped; a present one that deserializes to null fails
    // requireNotNull with IllegalArgumentException.
    readEntryText("LabTagList", required = false)?.let { json ->
        CloudErrorChecker.checkVersion(requireNotNull(moshi.adapter(CloudLabTagList::class.java).fromJson(json)).minVersion, "MBK-LabTagList")
    }
    readEntryText("TemplateList", required = false)?.let { json ->
        CloudErrorChecker.checkVersion(requireNotNull(moshi.adapter(CloudTemplateList::class.java).fromJson(json)).minVersion, "MBK-TemplateList")
    }
    readEntryText("HeadInfo", required = false)?.let { json ->
        CloudErrorChecker.checkVersion(requireNotNull(moshi.adapter(CloudHeadInfo::class.java).fromJson(json)).minVersion, "MBK-HeadInfo")
    }
    readEntryText("MoodList", required = false)?.let { json ->
        CloudIndexParser.moodList.parse(json)
    }
    readEntryText("NoteBookSettings", required = false)?.let { json ->
        ArchiveUtils.parseNotebookArchive(json)
    }
}

@Throws(IOException::class)
internal fun ZipFile.readEntryText(name: String, required: Boolean): String? {
    val entry = getFileHeader("LockTimeDiaryData/$name")
    if (entry == null && !required) return null
    // A directory entry throws even when it is optional.
    if (entry == null || entry.isDirectory) throw IOException("Missing backup index")
    // The whole entry is read into memory as UTF-8 text.
    return getInputStream(entry).bufferedReader().use { it.readText() }
}
