/*
 * Converts a diary's cloud sync record between its nested form, with separate body and metadata,
 * and the flat legacy CloudSyncInfo shape that Moshi does not generate for here.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiarySyncRecord(
    val id: String,
    val bodyUpdatedAt: Long,
    val metadata: DiarySyncMetadata,
) {
    /**
     * Both legacy meta and favorite update times get the single metadata.updatedAt, and a
     * commentsRef of "legacy:1500" gives commentUpdateTime 1500, while a null or non-numeric ref
     * gives 0.
     */
    fun toLegacy(): CloudSyncInfo = CloudSyncInfo(
        uuid = id,
        lastUpdateTime = bodyUpdatedAt,
        diaryTime = metadata.diaryTime,
        status = metadata.status,
        pinTime = metadata.pinTime,
        metaUpdateTime = metadata.updatedAt,
        favoriteTime = metadata.favoriteTime,
        favoriteUpdateTime = metadata.updatedAt,
        commentUpdateTime = metadata.commentsRef
            ?.removePrefix("legacy:")
            ?.toLongOrNull()
            ?: 0L,
    )

    companion object {
        // updatedAt is the latest of the four legacy times, so 100, 300, 200 and 0 give 300, and a
        // zero comment time leaves commentsRef null.
        fun fromLegacy(value: CloudSyncInfo): DiarySyncRecord {
            return DiarySyncRecord(
                id = value.uuid,
                bodyUpdatedAt = value.lastUpdateTime,
                metadata = DiarySyncMetadata(
                    updatedAt = maxOf(
                        value.lastUpdateTime,
                        value.metaUpdateTime,
                        value.favoriteUpdateTime,
                        value.commentUpdateTime,
                    ),
                    status = value.status,
                    diaryTime = value.diaryTime,
                    pinTime = value.pinTime,
                    favoriteTime = value.favoriteTime,
                    commentsRef = value.commentUpdateTime.takeIf { it > 0L }?.let { "legacy:$it" },
                ),
            )
        }
    }
}
