/*
 * Loads a diary sync index from cloud storage and publishes it again. On load it combines the main
 * SyncInfoList read through the session, bucket files named SyncInfoBucket_ or C_SyncInfoBucket_,
 * and legacy recovery copies kept under directory. On publish it writes one gzip bucket per key in
 * DiarySyncBuckets.HEX_DIGITS, plus a rewritten SyncInfoList. load must run once before publish,
 * which checks loaded. It fills records, buckets, pendingInfos and the legacy maps, and publish
 * reads them to choose reusable buckets, finished legacy groups and whether to write the list.
 * Legacy entries become records through DiarySyncRecord.fromLegacy and are merged with bucket
 * records by dedupeRecords.
 */
package com.lp.diary.time.lock.feature.sync

import app.cloud.CloudFileItem
import com.lp.diary.time.lock.data.cloud.CloudErrorChecker
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.data.cloud.CloudVersionException
import com.lp.diary.time.lock.data.cloud.DiarySyncBucket
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.zip.GZIPOutputStream
import kotlin.jvm.internal.Ref

/**
 * bucketUploader receives a local temp file, a temporary upload name and the public name, and must
 * return the item stored under the public name. onProgress is called once per bucket file read and
 * up to twice per key during publish.
 */
class DiaryIndexState(
    val store: CloudIndexSession,
    val bucketSupplier: () -> List<CloudFileItem>?,
    val bucketReader: (CloudFileItem) -> ByteArray,
    val bucketUploader: (File, String, String) -> CloudFileItem,
    val indexLoader: Function1<*, *>,
    val directory: File,
    val bucketCache: DiarySyncFileCache?,
    val onProgress: () -> Any?,
) {
    /**
     * Set only at the very end of a successful load; load refuses to run twice and publish refuses
     * to run before it.
     */
    var loaded = false
    /**
     * Taken from store.hasDiaryLayoutV9(); when true, only list candidates whose layoutStatus is
     * "ready" count as checkpoints.
     */
    var legacyMode = false
    /**
     * One of "ready", "migrating" or null after load; writeSyncInfoList overwrites it after each
     * successful publishIndex.
     */
    var layoutStatus: String? = null
    var published = false
    /**
     * True whenever layoutStatus is not "ready", including null.
     */
    var migrating = false
    var layoutSourceMissing = false
    /**
     * Computed in load only; it is false while migrating with the layout source missing, or when
     * no index of any kind exists.
     */
    var needsSave = false
    // Whether the main SyncInfoList had files still in the legacy (no layout) form.
    var hasLegacyIndex = false
    /**
     * One entry per bucket file that decoded without error, including temporary C_ files that
     * decoded cleanly.
     */
    val buckets = ArrayList<SyncCandidate>()
    /**
     * Key to bucket file chosen by the last publish, whether reused or newly uploaded; cleared
     * when publish starts.
     */
    val publishedBuckets = LinkedHashMap<String, CloudFileItem>()
    var syncInfoList = CloudSyncInfoList()
    /**
     * Legacy entries keyed by uuid that are not yet backed by a ready layout; filled by load when
     * not ready and by mergeLegacyCandidates.
     */
    val pendingInfos = linkedMapOf<String, CloudSyncInfo>()
    var records: List<DiarySyncRecord> = emptyList()
    /**
     * uuid to "legacy:<commentUpdateTime>" references that still have to appear in knownComments.
     */
    val legacyComments = LinkedHashMap<String, MutableSet<String>>()
    /**
     * Keyed by the lowercase hex MD5 of the candidate bytes, which is also the recovery file name.
     */
    internal val legacyCandidates = LinkedHashMap<String, Candidate>()
    /**
     * MD5 key of a legacy candidate to the uuids whose legacy comment refs must all be known
     * before that candidate counts as migrated.
     */
    val legacyGroupRefs = LinkedHashMap<String, Set<String>>()
    /**
     * Read here only to decide whether a comment ref is new and whether a legacy group is
     * complete.
     */
    val knownComments = LinkedHashMap<String, Set<String>>()
    /**
     * MD5 keys of legacy candidates folded into syncInfoList by publish.
     */
    val migratedKeys = LinkedHashSet<String>()
    val droppedGroups = LinkedHashSet<String>()
    /**
     * Every uuid that collectLegacyComments recorded refs for.
     */
    val legacyGroupKeys = LinkedHashSet<String>()

    /** After load: whether the source held a diary index at all, a main SyncInfoList or any bucket. */
    val hasIndex: Boolean
        get() = buckets.isNotEmpty() || store.requireIndex(CloudIndexParser.syncInfoList).hasCandidates()

    /**
     * Only uuids listed at least twice count. Each positive commentUpdateTime becomes a "legacy:"
     * ref. Example: uuid A listed with comment times 0 and 1700 gives {"legacy:1700"}, adds it to
     * legacyComments[A] and returns A. A uuid listed once is skipped even when it has a comment
     * time.
     */
    fun collectLegacyComments(list: CloudSyncInfoList): Set<String> =
        list.syncInfoList.groupBy { info -> info.uuid }.mapNotNullTo(linkedSetOf()) { (uuid, values) ->
            if (values.size < 2) return@mapNotNullTo null
            val refs = values.mapNotNull { info -> info.commentUpdateTime.takeIf { it > 0L }?.let { "legacy:$it" } }
                .toSet()
            if (refs.isEmpty()) null else {
                legacyComments.getOrPut(uuid) { linkedSetOf() } += refs
                legacyGroupKeys += uuid
                uuid
            }
        }

    /**
     * Unions the commentsRef values of matching records in the id's bucket, the commentsRef of the
     * merged record, and any legacy refs for the id.
     */
    fun collectCommentRefs(id: String): Set<String> = buildSet<String> {
        val key = DiarySyncBuckets.bucketKey(id)
        buckets.forEach { bucket ->
            if (bucket.name.bucket == key) bucket.records.filter { it.id == id }
                .forEach { record -> record.metadata.commentsRef?.let(::add) }
        }
        records.find { it.id == id }?.metadata?.commentsRef?.let(::add)
        addAll(legacyComments[id].orEmpty())
    }

    /**
     * True when a record carries a commentsRef that differs from the mapped record's ref and is
     * not in knownComments, unless the mapped record's status is 3. An id missing from the map has
     * a null status and a null ref, so any of its refs counts as new unless known.
     */
    fun hasNewCommentRef(r: SyncCandidate, map: LinkedHashMap<String, DiarySyncRecord>): Boolean =
        r.records.any { i ->
            i.metadata.commentsRef?.let { map[i.id]?.metadata?.status != 3 && it != map[i.id]?.metadata?.commentsRef && it !in knownComments[i.id].orEmpty() } == true
        }

    /**
     * pendingInfos wins. Otherwise only an unhydrated record qualifies, and the matching legacy
     * entry must have a lastUpdateTime equal to that record's bodyUpdatedAt.
     */
    fun findUnhydratedInfo(uuid: String): CloudSyncInfo? =
        pendingInfos[uuid]
            ?: records.firstOrNull { it.id == uuid }?.takeIf { !it.metadata.isHydrated() }?.let { r -> syncInfoList.syncInfoList.firstOrNull { it.uuid == uuid && it.lastUpdateTime == r.bodyUpdatedAt } }

    fun load() {
        check(!loaded)
        try {
            legacyMode = store.hasDiaryLayoutV9()
            val legacy = readLegacyCandidates()
            // Recovery copies with an empty main index mean the checkpoint was not fetched, so the
            // session is asked to prepare the index again.
            var main = store.requireIndex(CloudIndexParser.syncInfoList)
            if (legacyMode && legacy.isNotEmpty() && main.candidates.isEmpty()) {
                main = store.prepareIndex(CloudIndexParser.syncInfoList, true)
            }
            // Only lists tagged with the "uuid-sha256-16" layout count as checkpoints; in legacy
            // mode they must also be "ready".
            var readyCandidates = main.candidates.filter { c ->
                (c.value as CloudSyncInfoList).layout == "uuid-sha256-16" && (!legacyMode || (c.value as CloudSyncInfoList).layoutStatus == "ready")
            }
            // In legacy mode a ready checkpoint is required unless there is neither a recovery
            // copy nor any main candidate.
            require(!legacyMode || readyCandidates.isNotEmpty() || (legacy.isEmpty() && main.candidates.isEmpty())) {
                "Legacy recovery checkpoint is missing"
            }
            layoutStatus = when {
                legacyMode -> "ready"
                readyCandidates.any { c -> (c.value as CloudSyncInfoList).layoutStatus == "ready" } -> "ready"
                readyCandidates.isNotEmpty() -> "migrating"
                else -> null
            }
            migrating = layoutStatus != "ready"
            layoutSourceMissing = when {
                legacyMode -> false
                // Without legacy mode, the flag comes from the checkpoints; with no checkpoint it
                // is true only when the main index has no candidate at all.
                readyCandidates.isNotEmpty() -> readyCandidates.any { c -> (c.value as CloudSyncInfoList).layoutSourceMissing == true }
                else -> !main.hasCandidates()
            }
            // Falls back to the single main value and then to an empty list when no checkpoint
            // exists.
            syncInfoList = readyCandidates.takeIf { it.isNotEmpty() }?.let { c -> SyncInfoListMerger.merge(c.map { it.value as CloudSyncInfoList }) }
                ?: main.value as CloudSyncInfoList? ?: CloudSyncInfoList()
            if (layoutStatus != "ready") {
                // Until the layout is ready, every list entry stays pending so that it is turned
                // into a record below.
                syncInfoList.syncInfoList.forEach { pendingInfos[it.uuid] = it }
            }
            bucketSupplier().orEmpty().filterNot(CloudFileItem::isFolder)
                .filter { it.name.startsWith("SyncInfoBucket_") || it.name.startsWith("C_SyncInfoBucket_") }
                .forEach { item ->
                    onProgress()
                    val itemId = item.id
                    val itemName = item.name
                    // A file without an id cannot be cached or retained later, so load fails.
                    require(!itemId.isNullOrBlank()) { "Missing index file identity" }
                    // A cache hit skips the download; the cache is refreshed only after the bytes
                    // decode.
                    val bytes = bucketCache?.readCache(item) ?: bucketReader(item)
                    val temporary = itemName.startsWith("C_")
                    try {
                        val name = DiarySyncBuckets.parseBucketName(itemName)
                            ?: throw IllegalArgumentException("Invalid bucket filename")
                        val empty = Ref.BooleanRef()
                        // The callback marks a bucket decoded with an empty identity; publish
                        // never reuses such a bucket's file.
                        val rows = DiarySyncBuckets.decodeBucket(itemName, bytes) { empty.element = true }
                        buckets += SyncCandidate(item, bytes, rows, name, empty.element)
                        bucketCache?.writeCache(item, bytes)
                    } catch (error: Exception) {
                        // A broken temporary C_ upload is skipped, but a broken public bucket, a
                        // version error, a cancellation or an interrupt aborts the whole load.
                        if (error is CloudVersionException || error is CancellationException || error is InterruptedException || !temporary) throw error
                    }
                }
            val bucketRecords = mutableListOf<DiarySyncRecord>().apply {
                buckets.forEach { r -> addAll(r.records) }
            }
            // 未ハイドレートの記事やレガシーコメントがあれば、チェックポイントから同期情報を復元します
            if (legacyMode && main.candidates.isEmpty() && bucketRecords.any {
                    it.metadata.commentsRef?.startsWith("legacy:") == true || !it.metadata.isHydrated()
                }
            ) {
                // This branch requires "ready" status even when legacyMode would not otherwise
                // demand it.
                main = store.prepareIndex(CloudIndexParser.syncInfoList, true)
                readyCandidates = main.candidates.filter { c ->
                    (c.value as CloudSyncInfoList).layout == "uuid-sha256-16" && (c.value as CloudSyncInfoList).layoutStatus == "ready"
                }
                require(readyCandidates.isNotEmpty()) { "Legacy recovery checkpoint is missing" }
                syncInfoList = SyncInfoListMerger.merge(readyCandidates.map { it.value as CloudSyncInfoList })
            }
            // Once ready, list entries are not turned into records, because the buckets already
            // hold them.
            val pendingRecords = if (layoutStatus == "ready") emptyList() else
                syncInfoList.syncInfoList.map(DiarySyncRecord.Companion::fromLegacy)
            records = DiarySyncBuckets.dedupeRecords(pendingRecords + bucketRecords)
            val hasCheckpoint = readyCandidates.isNotEmpty()
            // Buckets without any checkpoint count as the layout source, so the missing flag is
            // cleared.
            if (!hasCheckpoint && buckets.isNotEmpty()) layoutSourceMissing = false
            // Example: migrating with the source missing gives false; a ready layout with one
            // bucket gives true.
            needsSave = (!migrating || !layoutSourceMissing) && (legacyMode || main.hasCandidates() || buckets.isNotEmpty())
            // Candidates with no layout are old-form lists; they are merged as legacy groups only
            // when a checkpoint exists, otherwise only their comment refs are collected.
            val missing = main.candidates.filter { (it.value as CloudSyncInfoList).layout == null }
            hasLegacyIndex = missing.isNotEmpty()
            if (readyCandidates.isNotEmpty()) mergeLegacyCandidates(legacy + missing) else missing.forEach {
                collectLegacyComments(it.value as CloudSyncInfoList)
            }
            loaded = true
        } catch (error: Exception) {
            // Every failure, including the require checks above, is rethrown through
            // syncInfoListReadError.
            throw CloudErrorChecker.syncInfoListReadError(error)
        }
    }

    fun publish(list: List<DiarySyncRecord>) {
        check(loaded)
        published = false
        publishedBuckets.clear()
        val next = DiarySyncBuckets.dedupeRecords(list)
        val groups = next.groupBy { DiarySyncBuckets.bucketKey(it.id) }
        directory.mkdirs()
        // Pairs each key with its rows and with the newest public bucket whose deduped records
        // equal those rows, which can then be kept without uploading.
        val pending = DiarySyncBuckets.HEX_DIGITS.map { key ->
            onProgress()
            val rows = groups[key].orEmpty()
            key to (rows to buckets.filter { it.name.bucket == key }.sortedWith(compareByDescending<SyncCandidate> { it.name.timestampMillis })
                .firstOrNull { !it.name.temporary && !it.hadEmptyIdentity && it.records.size == rows.size && DiarySyncBuckets.dedupeRecords(it.records) == rows })
        }.filter { (_, value) -> value.first.isNotEmpty() || value.second != null }
        val uploads = pending.count { it.second.second == null }
        uploads.takeIf { it > 0 }?.let { store.reportProgress(CloudIndexSession.FinalizationStage.SAVING, 0, uploads) }
        var uploaded = 0
        pending.forEach { (key, value) ->
            val (rows, reused) = value
            onProgress()
            // The second search also accepts temporary buckets; their bytes are reused, but they
            // are uploaded again under the public name.
            val published = reused?.file ?: run {
                val reusable = buckets.filter { it.name.bucket == key }.sortedWith(compareByDescending<SyncCandidate> { it.name.timestampMillis })
                    .firstOrNull { !it.hadEmptyIdentity && it.records.size == rows.size && DiarySyncBuckets.dedupeRecords(it.records) == rows }
                val body = reusable?.bytes ?: run {
                    require(key in DiarySyncBuckets.HEX_DIGITS)
                    rows.forEach { row ->
                        DiarySyncBuckets.validateRecord(row)
                        require(DiarySyncBuckets.bucketKey(row.id) == key) { "Diary in wrong bucket" }
                    }
                    require(rows.map { it.id }.distinct().size == rows.size)
                    // Rows are sorted by id, so equal rows give equal bytes and therefore the same
                    // MD5 in the public name.
                    val json = DiarySyncBuckets.bucketAdapter.serializeNulls().toJson(
                        DiarySyncBucket(
                            bucket = key,
                            records = rows.sortedWith(compareBy<DiarySyncRecord> { it.id }),
                        ),
                    )
                    ByteArrayOutputStream().use { stream ->
                        GZIPOutputStream(stream).use { it.write(json.toByteArray()) }
                        stream.toByteArray()
                    }
                }
                // The public name contains the MD5 of the gzip body, while the temporary name adds
                // a random UUID so that concurrent uploads do not collide.
                val publicName = "SyncInfoBucket_$key-${MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02x".format(it) }}.json.gz"
                val random = UUID.randomUUID()
                val temporaryName = "C_SyncInfoBucket_${key}_$random-${MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02x".format(it) }}.json.gz"
                // The temp file lives in directory and is deleted in the finally block, whether or
                // not the upload succeeds.
                val uploadSource = File.createTempFile("bucket-$key-", ".gz", directory)
                try {
                    uploadSource.writeBytes(body)
                    val published = bucketUploader(
                        uploadSource,
                        temporaryName,
                        publicName,
                    )
                    val publishedId = published.id
                    // The upload counts only if it returns a non-folder with an id under exactly
                    // the public name.
                    require(!published.isFolder && !publishedId.isNullOrBlank() && published.name == publicName) {
                        "Bucket publication not confirmed"
                    }
                    bucketCache?.writeCache(published, body)
                    published
                } finally {
                    uploadSource.delete()
                }
            }
            publishedBuckets[key] = published
            // Reused buckets are not counted, so the SAVING progress runs from 1 to uploads.
            if (reused == null) {
                uploaded += 1
                store.reportProgress(CloudIndexSession.FinalizationStage.SAVING, uploaded, uploads)
            }
        }
        store.reportProgress(CloudIndexSession.FinalizationStage.FINISHING, 0, 0)
        // A legacy candidate is complete when every comment ref of every uuid in its group is
        // known. An incomplete one has its drive file recorded in retainedLegacyFiles.
        val completed = legacyCandidates.filter { (group, candidate) ->
            val done = legacyGroupRefs[group].orEmpty().all { ref ->
                legacyComments[ref].orEmpty().all { comment -> comment in knownComments[ref].orEmpty() }
            }
            if (!done) store.retainedLegacyFiles.add("${candidate.file.driveId}:${candidate.file.id}")
            done
        }
        if (completed.isNotEmpty()) {
            // Only completed legacy lists are merged into the list written below.
            syncInfoList = SyncInfoListMerger.merge(listOf(syncInfoList) + completed.values.map { it.value as CloudSyncInfoList })
            migratedKeys += completed.keys
        }
        // In legacy mode the list is written only when the session's index has candidates.
        if (!legacyMode || store.requireIndex(CloudIndexParser.syncInfoList).candidates.isNotEmpty()) {
            writeSyncInfoList("ready")
        }
        // records and published change only after every bucket and the list succeeded, so a
        // failure leaves the earlier state.
        records = next
        published = true
    }

    fun writeSyncInfoList(status: String) {
        onProgress()
        // minVersion is raised to at least 9 and never lowered; the layout tag is the one load
        // uses to recognise checkpoints.
        val list = syncInfoList.copy(minVersion = maxOf(syncInfoList.minVersion, 9), layout = "uuid-sha256-16", layoutStatus = status, layoutSourceMissing = layoutSourceMissing)
        directory.mkdirs()
        val file = File(directory, "SyncInfoList")
        file.writeText(list.generateLocalModelJsonBySelf())
        // layoutStatus changes only after publishIndex returns, so a failed publish keeps the
        // previous status.
        store.publishIndex(file, CloudIndexParser.syncInfoList.b as String)
        layoutStatus = status
    }

    /**
     * Only files named with 32 lowercase hex characters are read, and each name must equal the MD5
     * of its content. Each copy is wrapped in an item whose id starts with "recovery:".
     */
    internal fun readLegacyCandidates(): ArrayList<Candidate> = File(directory, "legacy-recovery").listFiles().orEmpty()
        .filter { it.name.matches(Regex("[a-f0-9]{32}")) }.mapTo(ArrayList()) {
            val content = it.readBytes()
            require(MessageDigest.getInstance("MD5").digest(content).joinToString("") { byte -> "%02x".format(byte) } == it.name) {
                "Invalid saved migration candidate"
            }
            Candidate(
                CloudFileItem(id = "recovery:${it.name}", name = "SyncInfoList-${it.name}", isFolder = false),
                content,
                (CloudIndexParser.syncInfoList.c as (String) -> Any)(content.decodeToString()),
                false,
            )
        }

    internal fun mergeLegacyCandidates(list: List<Candidate>) {
        // current keeps the list as loaded and is never updated, so each candidate is compared
        // against that list and not against earlier candidates.
        val current = syncInfoList.syncInfoList.associateBy { it.uuid }.toMutableMap()
        val currentRecords = records.associateBy { it.id }.toMutableMap()
        list.forEach { candidate ->
            val key = MessageDigest.getInstance("MD5").digest(candidate.bytes).joinToString("") { "%02x".format(it) }
            // A duplicate is skipped, but a copy read from cloud replaces one read from a recovery
            // file, so retainedLegacyFiles can name the real drive file.
            if (key in legacyCandidates) {
                if (!(candidate.file.id ?: "").startsWith("recovery:")) legacyCandidates[key] =
                    candidate
                return@forEach
            }
            legacyCandidates[key] = candidate
            // Starts from the uuids that collectLegacyComments finds listed more than once in this
            // candidate.
            val refs = collectLegacyComments(candidate.value as CloudSyncInfoList).toMutableSet()
            (candidate.value as CloudSyncInfoList).syncInfoList.forEach { info ->
                val old = current[info.uuid]
                val merged = old?.let { mergeSyncInfos(listOf(it, info)).syncInfoList.single() } ?: info
                // Entries that add nothing to the current list leave records and pendingInfos
                // untouched.
                if (old != merged) {
                    pendingInfos[info.uuid] = pendingInfos[info.uuid]?.let { mergeSyncInfos(listOf(it, merged)).syncInfoList.single() } ?: merged
                    val existing = currentRecords[info.uuid]
                    // When the body time is unchanged and a record exists, its metadata is kept
                    // and only updatedAt, pin, favorite and commentsRef come from the legacy
                    // entry; otherwise updatedAt is at least the legacy lastUpdateTime.
                    val next = DiarySyncRecord.fromLegacy(merged).let { record ->
                        if (old != null && merged.lastUpdateTime == old.lastUpdateTime && existing != null) record.copy(metadata = existing.metadata.copy(updatedAt = record.metadata.updatedAt, pinTime = merged.pinTime, favoriteTime = merged.favoriteTime, commentsRef = record.metadata.commentsRef)) else record.copy(metadata = record.metadata.copy(updatedAt = maxOf(record.metadata.updatedAt, merged.lastUpdateTime)))
                    }
                    currentRecords[info.uuid] = existing?.let { DiarySyncBuckets.merge(it, next) } ?: next
                    // Only a comment time newer than the current one adds a legacy ref and ties
                    // the uuid to this group.
                    if (merged.commentUpdateTime > (old?.commentUpdateTime ?: 0L)) {
                        legacyComments.getOrPut(info.uuid) { linkedSetOf() } += "legacy:${merged.commentUpdateTime}"
                        refs += info.uuid
                    }
                }
            }
            legacyGroupRefs[key] = refs
            val recovery = File(directory, "legacy-recovery")
                .also(File::mkdirs)
                .resolve(key)
            // The recovery copy is written once, through a temp file and an atomic move, so
            // readLegacyCandidates never sees a partial file with a valid name; the delete
            // afterwards finds nothing once the move has succeeded.
            if (!recovery.exists()) {
                val temporary = File.createTempFile("recovery-", ".part", recovery.parentFile)
                try {
                    temporary.writeBytes(candidate.bytes)
                    Files.move(
                        temporary.toPath(),
                        recovery.toPath(),
                        StandardCopyOption.ATOMIC_MOVE,
                    )
                } finally {
                    temporary.delete()
                }
            }
        }
        // All changed records are deduplicated once, after every candidate has been merged.
        records = DiarySyncBuckets.dedupeRecords(currentRecords.values.toList())
    }

    companion object {
        // 各記事情報を1件ずつのリストに包んでから統合します
        @JvmStatic
        fun mergeSyncInfos(list: List<CloudSyncInfo>): CloudSyncInfoList {
            val wrapped = list.map { CloudSyncInfoList(syncInfoList = mutableListOf(it)) }
            val merged = SyncInfoListMerger.merge(wrapped)
            return merged
        }
    }
}
