/*
 * Runs ToggleFavoriteLambda for one diary under DiaryCommentLocks keyed by its uuid, then queues a
 * sync of that diary when auto backup is ready.
 */
package com.lp.diary.time.lock.feature.dialog

import com.lp.diary.time.lock.feature.review.DiaryCommentLocks

import androidx.work.impl.model.f
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryCommentStore
import com.lp.diary.time.lock.feature.review.ToggleFavoriteLambda
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import app.toast.ToastHelper

internal suspend fun diarySyncCoroutine(diary: Diary){
    try {
        DiaryCommentLocks.withLock(
            diary.uuid, ToggleFavoriteLambda(
                diary.uuid
            )::invoke
        )

        if (CloudSyncScheduler.isAutoBackupReady()) {
            // Schedule a sync of this diary
            val tag = "diary_save_" + System.currentTimeMillis()
            CloudSyncScheduler.enqueueSyncWork(
                2,
                arrayOf(diary.uuid),
                tag
            )
        }
    } catch (e: Exception) {
        // An exception in either step skips the rest and shows an error toast.
        ToastHelper.showError(
            f.k(2131952352),
            false
        )
    }
}
