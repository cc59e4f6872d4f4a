/*
 * Packs many small jobs into one function object, and the integer kind picks which job runs. The
 * parse kinds read cloud index JSON for diary sync info, moods, locations and notebook settings,
 * check the fields, and build typed lists. The merge kinds take a list of Candidate copies that
 * were already parsed and fold them into one result, oldest file first. Other kinds format cloud
 * file items and bytes, sort cache files, or trigger UI and account side effects. Kinds with no
 * value of their own fall through to Unit, and any kind not listed opens PerActivity.
 */
package com.lp.diary.time.lock.feature.sync

import android.content.ClipData
import android.content.ClipboardManager
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.datastore.core.CorruptionException
import app.backup.thirdparty.PreparedDiary
import app.backup.thirdparty.PreparedMedia
import app.cache.AppCacheManager
import app.cloud.CloudFileItem
import app.dispatch4.AppUtils
import app.notebook.NotebookArchive
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util6.ArchiveUtils
import policy.ChinaUserPolicy
import china.user.ChinaUserCoreInfo
import com.dylanc.longan.startActivity
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudMood
import com.lp.diary.time.lock.data.cloud.CloudMoodList
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.data.cloud.CloudVersionException
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.location.LocationArchive
import com.lp.diary.time.lock.feature.location.LocationArchiveParser
import com.lp.diary.time.lock.feature.topic.TemplateShowModel
import com.lp.diary.time.lock.feature.topic.TopicItemInfo
import kotlinx.coroutines.Job as JobElement
import androidx.datastore.preferences.core.emptyPreferences
import userstatus.UserStatusTask
import java.io.File

/**
 * The kind is fixed when the object is built, so each instance always runs the same branch. The
 * input must have the type that branch casts to, or the cast throws ClassCastException.
 */
class CloudDispatchFunction(val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            // Kind 0 returns the sync status of a single CloudSyncInfo.
            0 -> return (value as CloudSyncInfo).status
            1 -> {
                val json = value as String
                // Kind 1 parses a diary sync index. The layout fields are checked before any
                // records are parsed, so a malformed header fails fast.
                val map = CloudIndexParser.readIndexRecords(json, "syncInfoList")
                require(map["layout"] == null || map["layout"] is String)
                require(map["layoutStatus"] == null || map["layoutStatus"] is String)
                val layout = map["layout"] as? String
                val layoutStatus = map["layoutStatus"] as? String
                // The only layout accepted is "uuid-sha256-16". Any other non-null layout is
                // treated as a newer format and raises CloudVersionException instead of a plain
                // validation error.
                if (layout != null && layout != "uuid-sha256-16") {
                    throw CloudVersionException("Unknown diary index layout")
                }
                // The layout and its status must appear together. A file with no layout must have
                // no status, and a file with a layout must have the status "migrating" or "ready".
                // For example, a layout of "uuid-sha256-16" with no status fails this require.
                require((layout == null && layoutStatus == null) ||
                    (layout != null && layoutStatus in listOf("migrating", "ready")))
                require(map["layoutSourceMissing"] == null || map["layoutSourceMissing"] is Boolean)
                // An index that declares a layout must also declare a minimum version of at least
                // 9.
                require(layout == null || CloudIndexParser.validateMinVersion(map) >= 9)
                // The last argument is true only for indexes that have no layout field.
                val syncInfoList = CloudIndexParser.parseRecords(map, "syncInfoList", CloudSyncInfo::class.java, layout == null)
                val minVersion = CloudIndexParser.validateMinVersion(map)
                return CloudSyncInfoList(syncInfoList, minVersion, layout, layoutStatus, map["layoutSourceMissing"] as? Boolean)
            }
            2 -> {
                val json = value as String
                val map = CloudIndexParser.parseIndexJson(json)
                // Kind 2 checks a location archive before it is parsed. A schema version above 1
                // is rejected as unsupported, and version 1 or lower continues.
                val version = with(CloudIndexParser) { (map["version"]).asLongStrict() }
                if (version > 1L) {
                    throw CloudVersionException("DiaryLocations schema $version is unsupported")
                }
                require(map["places"] is List<*>)
                // The list of pairs holds one entry, so only the "places" list is checked against
                // "placeUpdateTime".
                for ((listKey, timeKey) in listOf("places" to "placeUpdateTime")) {
                    for (entry in map[listKey] as List<*>) {
                        val record = entry as? Map<*, *> ?: throw IllegalStateException("Invalid location record")
                        require(record["position"] is Map<*, *>) { "Missing location position" }
                        require(record["isDeleted"] is Boolean) { "Missing location deletion state" }
                        val updateTime = with(CloudIndexParser) { (record[timeKey]).asLongStrict() }
                        // The update time must lie in 0 until Long.MAX_VALUE. Negative values
                        // fail, and so does Long.MAX_VALUE itself.
                        require(updateTime in 0L until Long.MAX_VALUE) { "Invalid location update time" }
                    }
                }
                return LocationArchiveParser.parseLocationArchive(json)
            }
            3 -> {
                val list = value as List<Candidate>
                // Kind 3 merges location candidates. An empty list gives an empty archive.
                // Otherwise each archive is turned back into JSON, the pieces are wrapped in one
                // "DiaryLocations" document, and that document is parsed again.
                return if (list.isEmpty()) {
                    LocationArchive()
                } else {
                    val jsonList = list.map { candidate ->
                        LocationArchive.ADAPTER.toJson(candidate.value as LocationArchive)
                    }
                    LocationArchiveParser.parseLocationArchive(CloudSyncJson.buildSyncJson("DiaryLocations", jsonList))
                }
            }
            4 -> {
                val json = value as String
                // Kind 4 accepts notebook settings up to schemaVersion 2 and rejects higher
                // versions before parsing.
                val version = with(CloudIndexParser) { (CloudIndexParser.parseIndexJson(json)["schemaVersion"]).asLongStrict() }
                if (version > 2L) {
                    throw CloudVersionException("NoteBookSettings schema $version is unsupported")
                }
                return ArchiveUtils.parseNotebookArchive(json)
            }
            // Kind 5 hands every candidate's NotebookArchive to the archive merger in the order
            // the list gives them.
            5 -> return ArchiveUtils.mergeArchives((value as List<Candidate>).map { it.value as NotebookArchive })
            6 -> {
                // Kind 6 merges diary sync indexes. Each candidate keeps its file name and
                // modified time so the copies can be put in order.
                val syncCandidates = (value as List<Candidate>).map { candidate ->
                    val file = candidate.file
                    SyncInfoSyncCandidate(file.name, file.modifiedTime, candidate.value as CloudSyncInfoList)
                }
                // Any record with a blank uuid or an unknown status invalidates the whole merge.
                val merged: CloudSyncInfoList? = run merge@{
                    if (syncCandidates.isEmpty()) {
                        return@merge null
                    }
                    // A LinkedHashMap keeps each uuid at the place where it was first seen, so the
                    // merged list follows the order of first sightings.
                    val origin = LinkedHashMap<String, CloudSyncInfo>()
                    // Copies are handled from the oldest modified time to the newest, so
                    // "existing" always comes from an older or equally old file.
                    for (record in syncCandidates.sortedWith(compareBy { it.modifiedTime })) {
                        for (candidate in record.syncInfoList.syncInfoList) {
                            if (candidate.uuid.isBlank() ||
                                (candidate.status != 1 && candidate.status != 2 && candidate.status != 3)) {
                                return@merge null
                            }
                            val existing = origin[candidate.uuid]
                            origin[candidate.uuid] = if (existing == null) {
                                candidate.copy()
                            } else {
                                // The newer lastUpdateTime decides the main record. For example,
                                // existing 100 against candidate 120 picks the candidate.
                                val resolved = if (candidate.lastUpdateTime > existing.lastUpdateTime) {
                                    candidate
                                } else if (candidate.lastUpdateTime < existing.lastUpdateTime) {
                                    existing
                                } else {
                                    // On equal update times the higher-ranked status wins.
                                    val candidateRank = when (candidate.status) { 2 -> 2; 3 -> 3; else -> 1 }
                                    val existingRank = when (existing.status) { 2 -> 2; 3 -> 3; else -> 1 }
                                    if (candidateRank > existingRank) candidate else existing
                                }
                                // Pin, favorite and comment times are each merged on their own,
                                // using their own update times. A tie keeps existing, so the main
                                // record can come from one copy and the favorite fields from
                                // another.
                                val meta = if (candidate.metaUpdateTime > existing.metaUpdateTime) candidate else existing
                                val favorite = if (candidate.favoriteUpdateTime > existing.favoriteUpdateTime) candidate else existing
                                val comment = if (candidate.commentUpdateTime > existing.commentUpdateTime) candidate else existing
                                resolved.copy(
                                    pinTime = meta.pinTime,
                                    metaUpdateTime = meta.metaUpdateTime,
                                    favoriteTime = favorite.favoriteTime,
                                    favoriteUpdateTime = favorite.favoriteUpdateTime,
                                    commentUpdateTime = comment.commentUpdateTime
                                )
                            }
                        }
                    }
                    val checked = origin.values.toMutableList()
                    CloudSyncInfoList(
                        checked,
                        syncCandidates.maxOf { it.syncInfoList.minVersion },
                        syncCandidates.mapNotNull { it.syncInfoList.layout }.firstOrNull(),
                        when {
                            // "ready" wins over "migrating" if any copy reports it. If no copy has
                            // a status, the result has none.
                            syncCandidates.any { it.syncInfoList.layoutStatus == "ready" } -> "ready"
                            syncCandidates.any { it.syncInfoList.layoutStatus == "migrating" } -> "migrating"
                            else -> null
                        },
                        syncCandidates.mapNotNull { it.syncInfoList.layoutSourceMissing }
                            .takeIf { it.isNotEmpty() }
                            ?.any { it }
                    )
                }
                // An empty input, a blank uuid, or a status outside 1 to 3 leaves the result null.
                // requireNotNull then throws IllegalArgumentException.
                return requireNotNull(merged)
            }
            7 -> {
                val json = value as String
                // Kind 7 parses a mood index. Its records are always parsed with false as the last
                // argument, because mood indexes have no layout field.
                val map = CloudIndexParser.readIndexRecords(json, "moodList")
                val moodList = CloudIndexParser.parseRecords(map, "moodList", CloudMood::class.java, false)
                val minVersion = CloudIndexParser.validateMinVersion(map)
                return CloudMoodList(moodList, minVersion)
            }
            8 -> {
                val syncCandidates = (value as List<Candidate>).map { candidate ->
                    val file = candidate.file
                    MoodSyncCandidate(file.name, file.modifiedTime, candidate.value as CloudMoodList)
                }
                val checked: CloudMoodList? = if (syncCandidates.isEmpty()) {
                    null
                } else {
                    // Kind 8 merges moods by uuid, going from the oldest file to the newest, just
                    // as kind 6 does.
                    val sources = LinkedHashMap<String, CloudMood>()
                    for (record in syncCandidates.sortedWith(compareBy { it.modifiedTime })) {
                        for (candidate in record.moodList.moodList) {
                            val existing = sources[candidate.uuid]
                            sources[candidate.uuid] = when {
                                existing == null -> candidate.copy()
                                // If either side needs the mood-edit version, the two moods are
                                // merged field by field instead of one replacing the other.
                                candidate.requiresMoodEditVersion() || existing.requiresMoodEditVersion() ->
                                    CloudSyncJson.mergeMoods(existing, candidate)
                                // Otherwise only a strictly newer lastUpdateTime replaces the
                                // earlier one, so a tie keeps the copy from the older file.
                                candidate.lastUpdateTime > existing.lastUpdateTime -> candidate.copy()
                                else -> existing
                            }
                        }
                    }
                    CloudMoodList(sources.values.toMutableList(), syncCandidates.maxOf { it.moodList.minVersion })
                }
                // This throws only when no candidates were given.
                return requireNotNull(checked)
            }
            // Kind 9 gives two lowercase hex digits per byte. The formatter treats a negative Byte
            // as unsigned, so -1 gives "ff".
            9 -> return "%02x".format(value as Byte)
            10 -> return (value as CloudFileItem).name
            11 -> return (value as CloudFileItem).id
            12 -> {
                val cloudFileItem = value as CloudFileItem
                // Kind 12 builds a one-line description of a cloud file item for logging.
                return "name:" + cloudFileItem.name + ", id:" + cloudFileItem.id + ", size:" + cloudFileItem.sizeBytes + ", modified:" + cloudFileItem.modifiedTime + ", isFolder:" + cloudFileItem.isFolder
            }
            13 -> {
                val holder = value as com.drake.brv.BindingAdapter.BindingViewHolder
                val item = holder.c() as TopicItemInfo
                // Kind 13 binds a topic row. Rows without tv_content are left unchanged.
                val textView = holder.itemView.findViewById<TextView>(R.id.tv_content)
                if (textView != null) {
                    textView.text = item.content
                    // While a theme transition supplies ThemeColors, its subtitle color is used.
                    // Otherwise the current theme's color is used.
                    val themeColors = ThemeTransitionManager.currentTheme() as? ThemeColors
                    textView.setTextColor((themeColors ?: ThemeManager.getCurrentTheme()).getSubtitleColor())
                }
            }
            14 -> {
                val templateInfo = (value as TemplateShowModel).templateInfo
                return com.tencent.mm.opensdk.modelbiz.a_2.i(templateInfo.sortNum, templateInfo.templateName, "#")
            }
            15 -> {
                val templateInfo = value as TemplateInfo
                return com.tencent.mm.opensdk.modelbiz.a_2.i(templateInfo.sortNum, templateInfo.templateName, "#")
            }
            16 -> {
                val templateInfo = value as TemplateInfo
                return com.tencent.mm.opensdk.modelbiz.a_2.i(templateInfo.sortNum, templateInfo.templateName, "#")
            }
            17 -> {
                val cloudFileItem = value as CloudFileItem
                return "name:" + cloudFileItem.name + ", id:" + cloudFileItem.id + ", size:" + cloudFileItem.sizeBytes + ", modified:" + cloudFileItem.modifiedTime + ", isFolder:" + cloudFileItem.isFolder
            }
            18 -> {
                val corrupt = value as CorruptionException
                // Kind 18 handles a corrupted DataStore by logging it and returning empty
                // preferences, so the read goes on as if the store were empty.
                Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", corrupt)
                return emptyPreferences()
            }
            19 -> {
                // Kind 19 copies a fixed registration text to the clipboard and confirms with a
                // long toast.
                val message = androidx.work.impl.model.f.k(R.string.icp_copy_success)
                val clipboardManager = AppUtils.context.getSystemService("clipboard") as ClipboardManager
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Text", "鲁ICP备2021047221号-3A"))
                Toast.makeText(AppUtils.context, message, Toast.LENGTH_LONG).show()
            }
            // Kind 20 returns true only for null input.
            20 -> return value == null
            21 -> {
                val item = value as PreparedMedia
                return item.targetName
            }
            22 -> {
                val item = value as PreparedDiary
                return item.diary.uuid
            }
            23 -> {
                // Kind 23 masks the byte to 0 to 255 and left-pads it. For example, 0x0f gives
                // "0f" and -1 gives "ff".
                val byteValue = (value as Byte).toInt() and 0xff
                return byteValue.toString(16).padStart(2, '0')
            }
            24 -> {
                val file = value as File
                // Kind 24 matches regular files whose names start with "shared_".
                return file.isFile && file.name.startsWith("shared_")
            }
            25 -> {
                val cachedFile = value as File
                // Kind 25 decides whether a cache file can be cleaned. Directories and missing
                // paths always return false.
                if (!cachedFile.isFile) {
                    return false
                }
                val fileName = cachedFile.name
                return fileName.endsWith(".download") ||
                    (fileName.contains(".baidupan-") && fileName.endsWith(".tmp")) ||
                    AppCacheManager.backupDirNameRegex.matches(fileName) ||
                    AppCacheManager.reviewDirNameRegex.matches(fileName) ||
                    DiarySyncBuckets.parseBucketName(fileName) != null ||
                    AppCacheManager.syncFileNames.any { name ->
                        val localDbPrefix = "$name-"
                        // A sync file copy matches only when its name is followed by a dash and
                        // exactly 32 hex characters. For example, "<name>-" plus a 32-character
                        // hex uuid matches, while a 31-character suffix does not.
                        fileName.startsWith(localDbPrefix) &&
                            fileName.removePrefix(localDbPrefix).let { it.length == 32 && AppCacheManager.hexUuidRegex.matches(it) }
                    } ||
                    fileName == "SyncInfoList" ||
                    fileName == "S_N1_SyncInfoList" ||
                    fileName == "S_O1_SyncInfoList"
            }
            26 -> {}
            // Kind 27 returns the value only when it is a coroutine Job. Any other input gives
            // null.
            27 -> return value as? JobElement
            28 -> {
                val user = value as ChinaUserCoreInfo?
                val isVip = user != null && user.policy !is ChinaUserPolicy.Basic
                if (!isVip) {
                    com.blankj.utilcode.util.ThreadUtils.executeByIo(UserStatusTask(0))
                } else {
                    com.blankj.utilcode.util.ThreadUtils.executeByIo(UserStatusTask(1))
                }
            }
            else -> startActivity<PerActivity>()
        }
        // Kinds that do not return inside their branch end here with Unit. That covers the
        // binding, clipboard, status-task and navigation kinds, and kind 26, which does nothing.
        return Unit
    }
}
