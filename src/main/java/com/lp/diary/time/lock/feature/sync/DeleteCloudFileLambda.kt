package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.review.CommentImageStore

internal suspend fun CloudSyncOperator.deleteCloudFile(itemKey: String) {
    // The target name comes from CommentImageStore.reviewFileName for this key.
    CloudDriveManager.deleteTargetFileInRootStartWithNameIfCacheExistOrThrow(
        CommentImageStore.reviewFileName(itemKey)
    )
}
