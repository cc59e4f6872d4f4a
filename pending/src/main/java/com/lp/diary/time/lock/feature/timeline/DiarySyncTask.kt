package com.lp.diary.time.lock.feature.timeline

import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.ReviewLocks
import com.lp.diary.time.lock.feature.review.ReviewRefreshTask
import com.lp.diary.time.lock.feature.sync.SyncManager
import app.toast.ToastHelper

/**
 * Refreshes review data under a per-diary lock, then requests a sync only when auto sync is on.
 */
class DiarySyncTask(val diary: Diary) {
    suspend fun run() {
        try {
            val uuid = diary.uuid
            ReviewLocks.withDiaryLock(uuid, ReviewRefreshTask(uuid))

        } catch (e: Exception) {
            // A failed refresh shows the save error and skips the sync step.
            ToastHelper.show(f.k(R.string.diary_save_error), false)
            return
        }
        try {
            val uuid = diary.uuid
            val syncEnabled = SyncManager.isAutoSyncEnabled()
            val tag  = "diary_save_${System.currentTimeMillis()}"
            if (syncEnabled) {
                SyncManager.requestSync(2, arrayOf(uuid), tag)
            }
        } catch (e: Exception) {
            ToastHelper.show(f.k(R.string.diary_save_error), false)
            return
        }
    }
}
