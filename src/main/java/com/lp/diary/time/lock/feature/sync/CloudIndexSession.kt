/*
 * Keeps one sync pass over a remote folder of index files, reached only through the injected list,
 * read, publish and delete functions. The folder listing is fetched once and cached, and
 * prepareIndex turns it into a verified Snapshot per index type, stored in preparedIndexes.
 * publishIndex, requireIndex and requireModel all fail for a type that has not been prepared
 * first. Publishing merges local content with prepared remote fragments, then either reuses an
 * equal remote file or uploads a new one, and remembers the bytes so identical content is not
 * published twice. Progress reports go to an optional listener.
 */
package com.lp.diary.time.lock.feature.sync

import androidx.work.impl.model.m_2
import app.cloud.CloudFileItem
import com.google.android.gms.internal.auth.h_2
import com.lp.diary.time.lock.data.cloud.CloudErrorChecker
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.data.cloud.CloudVersionException
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * checkCancelled is called between remote steps so that a cancelled sync stops before the next
 * call. publishFile receives the local file, a temporary name and a final name. Callers then check
 * that the returned item carries the final name.
 */
class CloudIndexSession(
    private val listFiles: () -> List<CloudFileItem>,
    private val readBytes: (CloudFileItem) -> ByteArray,
    private val publishFile: (File, String, String) -> CloudFileItem,
    private val deleteFile: (CloudFileItem) -> Unit,
    private val checkCancelled: () -> Any?,
    private val cleanupFailed: suspend (CloudIndexCleanupException) -> CloudIndexCleanupPolicy = {
        CloudIndexCleanupPolicy.RETURN_WITH_FAILURE
    },
    private val checkpointHandler: (() -> Unit)? = {},
) {
    enum class FinalizationStage {
        PREPARING,
        SAVING,
        FINISHING,
    }

    // value is null when candidates is empty. Otherwise it is built from all candidates, and
    // candidates keeps the priority order chosen in prepareIndex.
    internal data class Snapshot(
        val value: Any?,
        val candidates: List<Candidate>,
    ) {
        fun hasCandidates(): Boolean = candidates.isNotEmpty()

        /** Whether any remote file held this index. */
        fun exists(): Boolean = candidates.isNotEmpty()
    }

    // Filled on first use by hasDiaryLayoutV9 or prepareIndex and never refreshed here, so files
    // published later in the session are not in it.
    private var entries: List<CloudFileItem>? = null
    private var closed = false
    var indexCache: DiarySyncFileCache? = null
    var stateHolder: DiaryIndexState? = null
    private var progressListener: ((FinalizationProgress) -> Unit)? = null
    // Keyed by the type string read from codec.b.
    private val preparedIndexes = linkedMapOf<String, CloudIndexSession.Snapshot>()
    private val publishedIndexes = linkedMapOf<String, CloudFileItem>()
    // The last bytes published per index name, compared in publishIndex to skip an identical
    // republish.
    private val indexBytes = linkedMapOf<String, ByteArray>()
    // Holds only publications that created a new remote file, in the order they happened.
    private val publications = mutableListOf<Pair<String, CloudFileItem>>()
    private val pendingNames = linkedSetOf<String>()
    // Legacy index files a migration still needs, as "parentId:id"; they are not deleted.
    val retainedLegacyFiles = linkedSetOf<String>()

    // Any ready-marker or info-list name with a version above 9 throws, even when a v9 marker is
    // also present. The result is true only when a v9 ready marker exists; each such marker must
    // be a file with an id. A non-temporary v9 info list (one whose name does not start with "C_")
    // must also exist.
    fun hasDiaryLayoutV9(): Boolean {
        val current = entries ?: listFiles().also { entries = it }
        current.forEach { entry ->
            val version = DiarySyncBuckets.indexesReadyVersion(entry.name) ?: DiarySyncBuckets.infoListVersion(entry.name)
            if (version != null && version > 9) {
                throw CloudVersionException("Unsupported diary layout version")
            }
        }
        val markerV9 = current.filter { DiarySyncBuckets.indexesReadyVersion(it.name) == 9 }
        markerV9.forEach { marker ->
            require(!marker.isFolder && !marker.id.isNullOrBlank()) { "Invalid diary layout marker" }
        }
        if (markerV9.isNotEmpty()) {
            require(current.any { !it.isFolder && !it.id.isNullOrBlank() && !it.name.startsWith("C_") && DiarySyncBuckets.infoListVersion(it.name) == 9 }) {
                "Diary compatibility checkpoint is missing"
            }
        }
        return markerV9.isNotEmpty()
    }

    // A cached snapshot is reused, except when allowChecksumFallback is true and that snapshot has
    // no candidates; in that case the listing is read again.
    @Suppress("UNCHECKED_CAST")
    internal fun prepareIndex(codec: m_2, allowChecksumFallback: Boolean): CloudIndexSession.Snapshot {
        val type = codec.b as String
        preparedIndexes[type]?.takeIf { !allowChecksumFallback || it.candidates.isNotEmpty() }?.let { return it }
        try {
            checkCancelled()
            val current = entries ?: listFiles().also { entries = it }
            val matches =
                current.filter { !it.isFolder && h_2.t(it.name, type) }
            // Under the v9 layout without fallback, SyncInfoList matches count as none when every
            // match carries an info-list version. If one match has no version, all matches are
            // kept.
            val effectiveMatches =
                if (type == "SyncInfoList" && hasDiaryLayoutV9() && !allowChecksumFallback && (matches.isEmpty() || matches.all { DiarySyncBuckets.infoListVersion(it.name) != null })) {
                    emptyList()
                } else {
                    matches
                }
            // Order: highest ready-marker version first, then names that carry a checksum (false
            // sorts before true), then highest info-list version, oldest modified time, and name
            // as a final tie-break.
            val sorted = effectiveMatches.sortedWith(
                compareByDescending<CloudFileItem> { DiarySyncBuckets.indexesReadyVersion(it.name) }
                    .thenBy { h_2.o(it.name, type) == null }
                    .thenByDescending { DiarySyncBuckets.infoListVersion(it.name) }
                    .thenBy { it.modifiedTime }
                    .thenBy { it.name },
            )
            // Bytes come from indexCache when it has them, otherwise from readBytes. The value
            // h_2.u gives for the bytes must equal, ignoring case, the one h_2.o takes from the
            // name. The text must then decode as strict UTF-8 and pass codec.c.
            val candidates = sorted.mapNotNull { item ->
                checkCancelled()
                val id = item.id
                require(id != null && id.isNotBlank()) { "Index identity missing" }
                val bytes = indexCache?.readCache(item) ?: readBytes(item)
                checkCancelled()
                val temporary = item.name.startsWith("C_")
                try {
                    val expected = h_2.o(item.name, type)
                    require(
                        expected != null && h_2.u(bytes).equals(
                            other = expected,
                            ignoreCase = true
                        )
                    ) { "index MD5 mismatch: ${item.name}" }
                    // Strict UTF-8: malformed index content is rejected instead of replaced
                    val text = Charsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes))
                        .toString()
                    // The cache is written only after every check passes, so it holds only bytes
                    // that were accepted.
                    Candidate(item, bytes, (codec.c as (String) -> Any)(text), temporary).also { indexCache?.writeCache(item, bytes) }
                } catch (error: Exception) {
                    // Version, cancellation and interruption errors always propagate. Other
                    // failures drop only temporary "C_" files and fail the whole read for any
                    // other file.
                    if (error is CloudVersionException || error is CancellationException || error is InterruptedException) throw error
                    if (!temporary) throw error
                    null
                }
            }
            // Sync types merge every candidate text with buildSyncJson and then parse the result
            // once. Other types hand the candidate list to codec.d.
            val value =
                if (candidates.isEmpty()) null
                else if (type in CloudSyncJson.syncTypeNames) (codec.c as (String) -> Any)(
                    CloudSyncJson.buildSyncJson(type, candidates.map { String(it.bytes, Charsets.UTF_8) })
                )
                else (codec.d as (List<Candidate>) -> Any?)(candidates)
            return CloudIndexSession.Snapshot(value, candidates).also { preparedIndexes[type] = it }
        } catch (error: Exception) {
            throw CloudErrorChecker.syncInfoListReadError(error)
        }
    }

    // The file name must equal the type name, and that type must have been prepared.
    @Suppress("UNCHECKED_CAST")
    fun publishIndex(file: File, name: String) {
        check(!closed)
        checkCancelled()
        val prepared =
            requireNotNull(preparedIndexes[name]) { "Unprepared index: $name" }
        require(file.name == name) { "Index filename must match its type" }
        var bytes = file.readBytes()
        val samsungSource = String(bytes, Charsets.UTF_8)
        // A SyncInfoList whose parsed layout is non-null is published under the type
        // "SyncInfoList-v9".
        val samsungLayout =
            name == "SyncInfoList" && ((CloudIndexParser.syncInfoList.c as (String) -> Any)(
                samsungSource
            ) as CloudSyncInfoList).layout != null
        val requireSamsungLayout = samsungLayout && hasDiaryLayoutV9()
        val samsungType =
            if (samsungLayout) "SyncInfoList-v9" else name
        // With a layout, only fragments that parse with a layout are merged. When the v9 marker
        // exists, those fragments must also have layoutStatus "ready".
        val existingFragments = prepared.candidates.map { String(it.bytes, Charsets.UTF_8) }.filter {
            !samsungLayout || ((CloudIndexParser.syncInfoList.c as (String) -> Any)(it) as CloudSyncInfoList).let { info ->
                info.layout != null && (!requireSamsungLayout || info.layoutStatus == "ready")
            }
        }
        // Merging the remote fragments keeps remote content that the local file lacks in the
        // published index.
        if (name in CloudSyncJson.syncTypeNames) {
            bytes = CloudSyncJson.buildSyncJson(name, listOf(samsungSource) + existingFragments).toByteArray(Charsets.UTF_8)
        }
        // Identical bytes already published in this session return early, and a published entry
        // must exist for them.
        indexBytes[name]?.let { current ->
            if (current.contentEquals(bytes)) {
                requireNotNull(publishedIndexes[name])
                return
            }
        }
        // A remote file is reused only when it is not temporary and, under a layout, is a v9 info
        // list. A SyncInfoList candidate holding valid sync info is never reused. Sync types match
        // when their normalized JSON compares equal; other types need byte equality.
        val retainedCandidates = prepared.candidates.filter { candidate ->
            if (candidate.temporary) {
                return@filter false
            }
            if (!samsungLayout || DiarySyncBuckets.infoListVersion(candidate.file.name) == 9) {
                if (name != "SyncInfoList" || !CloudIndexParser.containsValidSyncInfo(String(candidate.bytes, Charsets.UTF_8))) {
                    if (CloudSyncJson.syncTypeNames.contains(name)) {
                        CloudSyncJson.compareJsonValues(
                            CloudSyncJson.anyAdapter.fromJson(
                                CloudSyncJson.buildSyncJson(name, listOf(String(candidate.bytes, Charsets.UTF_8)))
                            ),
                            CloudSyncJson.anyAdapter.fromJson(
                                CloudSyncJson.buildSyncJson(name, listOf(String(bytes, Charsets.UTF_8)))
                            ),
                        ) == 0
                    } else {
                        candidate.bytes.contentEquals(bytes)
                    }
                } else {
                    false
                }
            } else {
                false
            }
        }
        // Of several equal files, the smallest under compareEntries is chosen.
        val existing = retainedCandidates.minWithOrNull(Comparator { first, second ->
            CloudSyncJson.compareEntries(first.file, second.file)
        })?.file
        val uploaded = existing ?: run {
            val parent = requireNotNull(file.absoluteFile.parentFile)
            // The temporary directory sits beside the local file, and inside it the upload is
            // named after the type.
            val directory = Files.createTempDirectory(parent.toPath(), ".index-publish-").toFile()
            val upload = File(directory, name)
            try {
                upload.writeBytes(bytes)
                val md5 = h_2.u(bytes)
                // The temporary name is "C_<type>_<uuid>-<hash>" and the final name is
                // "<type>-<hash>".
                publishFile(
                    upload,
                    "C_$samsungType" + "_${UUID.randomUUID()}-$md5",
                    "$samsungType-$md5",
                )
            } finally {
                // Runs even when publishFile throws, so no temporary copy stays on disk.
                upload.delete()
                directory.delete()
            }
        }
        // A new upload counts as confirmed only when it comes back under the final name. A reused
        // file only needs to be a file with an id.
        val proven = !uploaded.isFolder && !uploaded.id.isNullOrBlank() && if (existing == null) uploaded.name == "$samsungType-${h_2.u(bytes)}" else true
        require(proven) { "Index publication was not confirmed" }
        checkCancelled()
        publishedIndexes[name] = uploaded
        indexBytes[name] = bytes
        if (existing == null) publications += name to uploaded
    }

    // The listing cached in entries is not updated, so hasDiaryLayoutV9 keeps answering from the
    // earlier listing within this session.
    fun publishLayoutMarker(file: File) {
        checkCancelled()
        val uploaded = publishFile(file, "C_SyncIndexes_v9_ready_${UUID.randomUUID()}", "SyncIndexes_v9_ready")
        require(!uploaded.isFolder && !uploaded.id.isNullOrBlank() && uploaded.name == "SyncIndexes_v9_ready") { "Diary layout marker publication was not confirmed" }
        checkCancelled()
    }

    /** The prepared index of [codec] read as a model: its value, and whether any remote file held it. */
    class ModelResult<T>(val remoteModel: T?, val existsRemote: Boolean)

    // The cast to T is unchecked, so a wrong T fails only where the value is used. existsRemote is
    // true when at least one candidate was accepted.
    @Suppress("UNCHECKED_CAST")
    fun <T> requireModel(codec: m_2): ModelResult<T> {
        val snapshot = requireIndex(codec)
        return ModelResult(snapshot.value as T?, snapshot.candidates.isNotEmpty())
    }

    // Throws IllegalArgumentException for a type that was not prepared; nothing is read from the
    // cloud.
    internal fun requireIndex(codec: m_2): CloudIndexSession.Snapshot {
        val type = codec.b as String
        return requireNotNull(preparedIndexes[type]) { "Index must be prepared before business writes: $type" }
    }

    /** Lists, reads and checks the remote index of [codec] so later reads in this session use it. */
    fun register(codec: m_2, allowChecksumFallback: Boolean) {
        prepareIndex(codec, allowChecksumFallback)
    }

    /** The registered index of [codec]; never loads from the cloud. */
    internal fun read(codec: m_2): CloudIndexSession.Snapshot = requireIndex(codec)

    /** Publishes the local index [file] under the index type [name]. */
    fun upload(file: File, name: String) = publishIndex(file, name)

    /** The hook run before a sync stage prepares its data (the drive refreshes its listing). */
    val onPrepare: () -> Unit
        get() = checkpointHandler ?: {}

    /** Throws when the sync running this session was cancelled. */
    fun ensureActive() {
        checkCancelled()
    }

    // Delegates to reportProgress.
    fun reportFinalization(stage: CloudIndexSession.FinalizationStage, completed: Int, total: Int) = reportProgress(stage, completed, total)

    // Does nothing when no listener is set.
    fun reportProgress(stage: CloudIndexSession.FinalizationStage, completed: Int, total: Int) {
        progressListener?.invoke(FinalizationProgress(stage, completed, total))
    }

    // Passing null stops further reports.
    fun setProgressListener(listener: ((FinalizationProgress) -> Unit)?) {
        progressListener = listener
    }
}
