/*
 * Removes the local copy of a key: first the database row with that uuid, then the local review
 * file.
 */
package com.lp.diary.time.lock.feature.sync

import app.feature.AppBridge
import com.lp.diary.time.lock.feature.review.CommentImageStore
import app.bridge2.DiaryDaoImpl

internal suspend fun CloudSyncOperator.clearTemplateLocal(itemKey: String) {
    // 清理本地数据库
    (AppBridge.getDatabase().diaryDao() as DiaryDaoImpl).deleteByUuid(itemKey)
    // 清理本地文件
    CommentImageStore.deleteReview(itemKey)
}
