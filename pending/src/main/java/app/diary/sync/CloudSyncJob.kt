package app.diary.sync

import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.feature.review.DiaryCommentStore

/**
 * Stores an AnalyticsResult built from this info under its uuid.
 */
suspend fun CloudSyncInfo.runCloudSyncJob() =
    DiaryCommentStore.storeComment(uuid, AnalyticsResult(this))
