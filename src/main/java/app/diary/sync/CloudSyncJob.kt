package app.diary.sync

import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.feature.review.DiaryCommentLocks

/**
 * Loads this info's review data under its uuid's lock (see CloudSyncFetchLambda).
 */
suspend fun CloudSyncInfo.runCloudSyncJob() =
    DiaryCommentLocks.withLock(uuid, CloudSyncFetchLambda(this))
