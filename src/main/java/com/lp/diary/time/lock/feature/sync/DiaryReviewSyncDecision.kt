/*
 * Compares a diary's local metaUpdateTime with the cloud copy's commentUpdateTime, picks download,
 * upload, merge or no action, runs the matching CloudSyncScheduler call, and returns the comment
 * update time that results. Download failures in both the download and merge paths are wrapped in
 * DiaryReviewSyncException with direction DOWNLOAD. Cancellation is rethrown as is. Upload calls
 * are not wrapped, so their exceptions propagate unchanged.
 */
package com.lp.diary.time.lock.feature.sync

import app.feature.AppBridge
import kotlin.coroutines.cancellation.CancellationException

class DiaryReviewSyncDecision(
    private val context: DiaryDiffData,
    private val diaryUuid: String,
) : suspend () -> DiaryReviewSyncResult {
    /**
     * 获取日记点评的同步结果
     * @return 包含同步后点评更新时间的结果
     */
    override suspend operator fun invoke(): DiaryReviewSyncResult {
        val diary =
            AppBridge
                .getDatabase()
                .diaryDao()
                .getByUuid(diaryUuid)
                .firstOrNull()
        // With no diary row for this uuid, this throws IllegalArgumentException and nothing is
        // synced.
        requireNotNull(diary) { "Diary not found: $diaryUuid" }

        val localTime = diary.metaUpdateTime
        // A missing cloud diary counts as time 0. A diary that exists only locally, with a nonzero
        // local time, therefore resolves to UPLOAD.
        val cloudTime = context.cloudDiary?.commentUpdateTime ?: 0L

        // Example: local 5 and cloud 5 gives no action, as does 0 and 0. Local 0 and cloud 9 gives
        // DOWNLOAD. Local 5 and cloud 0 gives UPLOAD. Local 5 and cloud 9 gives MERGE, whichever
        // side is newer.
        val action =
            when {
                localTime == cloudTime -> null
                localTime == 0L -> ReviewSyncAction.DOWNLOAD
                cloudTime == 0L -> ReviewSyncAction.UPLOAD
                else -> ReviewSyncAction.MERGE
            }

        val resolvedTime =
            when (action) {
                ReviewSyncAction.DOWNLOAD -> {
                    val result =
                        try {
                            CloudSyncScheduler.downloadReviewPackage(
                                changedAtMillis = cloudTime,
                                diaryId = diaryUuid,
                                isSharedDiary = false,
                            )
                        } catch (e: CancellationException) {
                            // Cancellation is caught before Exception and rethrown, so a cancelled
                            // coroutine is not reported as a sync failure.
                            throw e
                        } catch (e: Exception) {
                            throw DiaryReviewSyncException(
                                direction = ReviewSyncDirection.DOWNLOAD,
                                originalError = e,
                            )
                        }
                    result.bundle.updateTime
                }
                ReviewSyncAction.UPLOAD -> {
                    // Whatever uploadReviewPackage returns becomes the resolved time.
                    CloudSyncScheduler.uploadReviewPackage(diaryUuid)
                }
                // A merge downloads with isSharedDiary = true, then uploads only when the result
                // reports requiresUpload.
                ReviewSyncAction.MERGE -> {
                    val mergeResult =
                        try {
                            CloudSyncScheduler.downloadReviewPackage(
                                changedAtMillis = cloudTime,
                                diaryId = diaryUuid,
                                isSharedDiary = true,
                            )
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            throw DiaryReviewSyncException(
                                direction = ReviewSyncDirection.DOWNLOAD,
                                originalError = e,
                            )
                        }
                    if (mergeResult.requiresUpload) {
                        CloudSyncScheduler.uploadReviewPackage(diaryUuid)
                    } else {
                        // When no upload is needed, the merged bundle's updateTime is the result.
                        mergeResult.bundle.updateTime
                    }
                }
                null -> null
            }

        // A null resolved time falls back to localTime. This happens when there is no action, or
        // when an upload returns null. With equal times, the unchanged local time is returned.
        return DiaryReviewSyncResult(
            diaryUuid = diaryUuid,
            commentUpdateTime = resolvedTime ?: localTime,
        )
    }
}
