package com.lp.diary.time.lock.feature.review

import app.diary.content.DiarySyncRepository
import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata

/**
 * Run inside a database transaction: writes synced [metadata] and the merged [commentsJson] into the
 * local row of [diaryUuid]. The row must still carry [localMetaUpdateTime], the meta time read
 * before the merge; a row changed in between makes this throw, so the transaction rolls back and
 * the merge can be retried. The body's own update time is kept, the meta time becomes the
 * metadata's.
 */
class MetadataUpdateAction(
    private val repository: DiarySyncRepository,
    private val diaryUuid: String,
    private val localMetaUpdateTime: Long,
    private val commentsJson: String,
    private val metadata: DiarySyncMetadata,
) : Runnable {

    override fun run() {
        val local = repository.preferredDiary(diaryUuid)
            ?: throw IllegalStateException("Diary not found: $diaryUuid")
        check(local.metaUpdateTime == localMetaUpdateTime) { "diary-metadata-changed" }
        val updated = repository.mergeMetadata(local, metadata).copy(
            lastUpdateTime = local.lastUpdateTime,
            metaUpdateTime = metadata.updatedAt,
            commentsJson = commentsJson,
        )
        repository.database.diaryDao().update(updated)
    }
}
