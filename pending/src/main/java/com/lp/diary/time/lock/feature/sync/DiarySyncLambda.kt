/*
 * Builds the record to upload for one diary. It starts from the stored local record, merged with
 * the remote record when one is held in mergedRecordRef, and gives it new metadata once the
 * comment images have been recovered. Candidate comment refs are downloaded, with legacy refs
 * fetched in one batch when the diary is enabled for that, and the images are applied to the local
 * diary. The diary's metaUpdateTime is checked against the expected time before and after this
 * work, so a concurrent local change aborts the sync. The merged metadata is written in a
 * transaction, and downloaded files are deleted at the end.
 */
package com.lp.diary.time.lock.feature.sync

import app.diary.content.DiarySyncRepository
import com.lp.diary.time.lock.feature.review.MetadataUpdateAction
import callbacks.SessionCallback
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.review.CommentMerger
import com.lp.diary.time.lock.feature.review.DiaryCommentStore
import diarydb.DiaryQueries
import downloads.DownloadCollector
import kotlin.jvm.internal.Ref
import kotlin.math.max
import app.feature.AppBridge

/** Uploads recovered comment images of one diary and returns the record with its updated metadata. */
internal class DiarySyncLambda(
    private val repository: DiarySyncRepository,
    private val diaryId: String,
    private val mergedRecordRef: Ref.ObjectRef<DiarySyncRecord?>,
    private val referenceTracker: DiaryIndexState,
    private val syncContext: CloudIndexSession,
) {
    suspend fun invoke(): DiarySyncRecord {
        val record = requireNotNull(repository.loadRecord(diaryId))
        val remoteRecord = mergedRecordRef.element
        val recordToUpload = if (remoteRecord == null) record else SyncRecordMerger.merge(record, remoteRecord)
        val metadata = recordToUpload.metadata
        val indexRefs = referenceTracker.collectCommentRefs(diaryId)
        // Starts at the local record's updatedAt and moves to the diary's update time once comment
        // images are applied; both checks compare against it.
        var metaUpdateTime = record.metadata.updatedAt
        val sessionCallback = SessionCallback(27, syncContext)
        val legacyBatchEnabled = referenceTracker.legacyBatchDiaryIds.contains(diaryId)
        val dao = AppBridge.getDatabase().diaryDao()
        // Pre-sync state; a mismatch implies a concurrent local change.
        val diaryAtLoad = requireNotNull(DiaryQueries.findById(dao, diaryId).firstOrNull())
        // Throws IllegalStateException when the stored diary's metaUpdateTime no longer equals the
        // local record's updatedAt, before anything is downloaded.
        check(diaryAtLoad.metaUpdateTime == metaUpdateTime) { "Diary metadata changed during review sync" }
        // Downloaded comment files, keyed by their image key; all of them are deleted when done.
        val recoveredPreexisting = LinkedHashMap<String, DownloadRequest>()
        try {
            // This is plain list concatenation, so the same ref can appear more than once.
            val candidateRefs = indexRefs + listOfNotNull(metadata.commentsRef, diaryAtLoad.commentsRef)
            val legacyRefs = candidateRefs.filter { it.startsWith("legacy:") }.toSet()
            val batchedLegacy = legacyBatchEnabled && legacyRefs.isNotEmpty()
            if (batchedLegacy) {
                val fallback = Ref.ObjectRef<DownloadRequest?>()
                try {
                    m_2.B(diaryId, legacyRefs, sessionCallback, DownloadCollector(16, legacyRefs, recoveredPreexisting, fallback))
                    // The fallback download is adopted only when the collector added nothing.
                    // Clearing the ref afterwards keeps the finally block from deleting the
                    // adopted file.
                    if (recoveredPreexisting.isEmpty()) {
                        val fallbackDownload = fallback.element
                        if (fallbackDownload != null) {
                            recoveredPreexisting[fallbackDownload.key] = fallbackDownload
                            fallback.element = null
                        }
                    }
                } finally {
                    fallback.element?.file?.delete()
                }
            }
            for (fileInfoId in candidateRefs.toList()) {
                // Legacy refs already handled by the batch are not fetched again.
                if (batchedLegacy && fileInfoId in legacyRefs) continue
                // The diary's current comments ref is skipped unless it is a legacy ref; a legacy
                // ref is still downloaded.
                if (fileInfoId == diaryAtLoad.commentsRef &&
                    !fileInfoId.startsWith("legacy:")) continue
                val downloaded = m_2.p(diaryId, fileInfoId, sessionCallback) ?: continue
                // On a duplicate key the first download is kept and the new file is deleted at
                // once.
                if (recoveredPreexisting.putIfAbsent(downloaded.key, downloaded) != null) {
                    downloaded.file.delete()
                }
            }
            if (recoveredPreexisting.isNotEmpty()) {
                // Only a non-legacy ref that still exists in the cloud root index is expected.
                val remotePreexistingRef = diaryAtLoad.commentsRef?.takeIf { remote ->
                    !remote.startsWith("legacy:") && CloudDriveManager.getRootIndexFiles()
                        .any { file -> !file.isFolder && file.md5Checksum == remote }
                }
                // The returned diary update time becomes the expected value for the second check.
                metaUpdateTime = DiaryCommentStore.applyCommentImages(
                    diaryId,
                    recoveredPreexisting.values.map { it.file to it.key },
                    metadata,
                    metaUpdateTime,
                    remotePreexistingRef,
                ).diary.updateTime
            }
            val refreshedDiary = requireNotNull(DiaryQueries.findById(dao, diaryId).firstOrNull())
            check(refreshedDiary.metaUpdateTime == metaUpdateTime) { "Diary metadata changed during review sync" }
            val newCommentsRef = m_2.L(diaryId, sessionCallback, recoveredPreexisting.keys)
            // Example: metadata.updatedAt 100 and metaUpdateTime 120 give updatedAt 120.
            var mergedMetadata = metadata.copy(
                updatedAt = max(metadata.updatedAt, metaUpdateTime),
                commentsRef = newCommentsRef,
            )
            // When the comments ref changed but the local time is not newer, the timestamp comes
            // from CommentMerger.resolveUpdatedAt instead of the plain max. It uses both times and
            // the refreshed diary's parsed comments.
            if (newCommentsRef != metadata.commentsRef && metaUpdateTime <= metadata.updatedAt) {
                mergedMetadata = mergedMetadata.copy(
                    updatedAt = CommentMerger.resolveUpdatedAt(
                        metaUpdateTime,
                        metadata.updatedAt,
                        DiaryCommentStore.parseComments(refreshedDiary.commentsJson),
                    ),
                )
            }
            sessionCallback.invoke()
            val syncRepository = DiarySyncRepository.getInstance()
            val commentsJson = refreshedDiary.commentsJson
            // Writes the merged metadata together with metaUpdateTime and the comments JSON read
            // at the second check.
            syncRepository.database.runInTransaction(
                MetadataUpdateAction(syncRepository, diaryId, metaUpdateTime, commentsJson, mergedMetadata),
            )
            return recordToUpload.copy(metadata = mergedMetadata)
        } finally {
            // Runs on both success and failure, so no recovered file outlives the call.
            recoveredPreexisting.values.forEach { it.file.delete() }
        }
    }
}
