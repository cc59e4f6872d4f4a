/*
 * Deletes a template everywhere: the database row with that uuid, the local review file, then the
 * cloud file named from the key; an exception stops the later steps.
 */
package com.lp.diary.time.lock.feature.sync

import app.feature.AppBridge
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.review.CommentImageStore
import app.bridge2.DiaryDaoImpl

internal suspend fun CloudSyncOperator.deleteTemplate(itemKey: String) {
    // 清理本地数据库
    (AppBridge.getDatabase().diaryDao() as DiaryDaoImpl).deleteByUuid(itemKey)
    // 清理本地文件
    CommentImageStore.deleteReview(itemKey)
    // 清理云端文件
    CloudDriveManager.deleteTargetFileInRootStartWithNameIfCacheExistOrThrow(
        CommentImageStore.reviewFileName(itemKey)
    )
}
