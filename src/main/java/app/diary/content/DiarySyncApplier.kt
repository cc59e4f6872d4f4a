/*
 * Applies an incoming synced diary body and refuses when a local edit happened meanwhile. It first
 * checks that the stored bodyUpdatedAt still equals expectedRevision and that a newer, loaded
 * local body is not overwritten. It then runs bodyWriter, publishing its result in bodyFileHolder,
 * calls rollback, and reads the preferred row again. Local draft, metadata and comments are
 * carried onto that row with lastUpdateTime set to incomingRevision, and notebook and place ids
 * are filtered before the insert.
 */
package app.diary.content

import app.notebook.NotebookRepository
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.location.LocationRepository
import kotlin.jvm.internal.Ref

class DiarySyncApplier(
    val repository: DiarySyncRepository,
    val diaryId: String,
    val record: DiarySyncRecord?,
    val expectedRevision: Long?,
    val incomingRevision: Long,
    val bodyFileHolder: Ref.ObjectRef<CachedFile?>,
    val bodyWriter: () -> CachedFile?,
    val rollback: () -> Unit,
) : Runnable {
    override fun run() {
        val latestRecord = repository.metadataOf(diaryId)
        // Checked only when a record was given; a missing latest record compares null against
        // expectedRevision.
        if (record != null && latestRecord?.bodyUpdatedAt != expectedRevision) {
            throw IllegalArgumentException("Diary changed while synchronizing; keep the new local edit pending")
        }
        val localDiary = repository.preferredDiary(diaryId)
        // Example: stored bodyUpdatedAt 200, incoming 150, loaded local body → throws; if the
        // local richContent is the not-loaded marker, the overwrite goes ahead.
        if (record != null && latestRecord != null && latestRecord.bodyUpdatedAt > incomingRevision &&
            localDiary?.richContent != "__LOCKTIME_CONTENT_NOT_LOADED__") {
            throw IllegalArgumentException("Newer local body must be preserved")
        }
        // The row is read again after bodyWriter and rollback, so it reflects whatever they
        // changed; requireNotNull throws IllegalArgumentException if none remains.
        bodyFileHolder.element = bodyWriter()
        rollback()
        val existing = requireNotNull(repository.preferredDiary(diaryId))
        val merged = existing.copy(
            draftContent = localDiary?.draftContent.orEmpty(),
            lastUpdateTime = incomingRevision,
        )
        // With a local row, its metadata goes through mergeMetadata and its commentsJson is kept;
        // without one, notebook ids are limited to available ones, legacyCommentUpdateTime is
        // zeroed and commentsRef cleared.
        val normalized = localDiary?.let {
            repository.mergeMetadata(merged, DiarySyncUtils.toSyncMetadata(it))
                .copy(commentsJson = it.commentsJson, lastUpdateTime = incomingRevision)
        } ?: merged.copy(
            noteBookIds = NotebookRepository(repository.database)
                .availableNotebookIds(DiarySyncUtils.splitIds(merged.noteBookIds)).joinToString("_"),
            legacyCommentUpdateTime = 0L,
            commentsRef = null,
        )
        // Place ids are filtered in both branches and joined again with '_'.
        val withPlaces = normalized.copy(
            placeIds = LocationRepository(repository.database)
                .filterNotDeleted(DiarySyncUtils.splitIds(normalized.placeIds)).joinToString("_"),
        )
        repository.database.diaryDao().insertDiary(withPlaces)
    }
}
