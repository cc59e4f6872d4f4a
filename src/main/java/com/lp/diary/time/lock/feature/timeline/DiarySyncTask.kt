/*
 * Runs after a diary is saved. It first re-reads that diary's comments under the diary's lock.
 * Then, if auto backup is ready, it queues cloud sync work for the diary. A failure in either step
 * shows the save-error toast and ends the run.
 */
package com.lp.diary.time.lock.feature.timeline

import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryCommentLocks
import com.lp.diary.time.lock.feature.review.DiaryCommentStore
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler as SyncManager
import kotlinx.coroutines.CoroutineScope
import app.toast.ToastHelper

class DiarySyncTask(val diary: Diary) : suspend (CoroutineScope) -> Unit {
    /** Launched as a coroutine block: runs [run]. */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            val uuid = diary.uuid
            // Re-reads the diary's comments under its lock; damaged comment JSON is repaired from
            // the review bundle on the way.
            DiaryCommentLocks.withLock(uuid) { DiaryCommentStore.loadComments(uuid) }

        } catch (e: Exception) {
            // Returning here skips the sync step, so no work is queued when the comment reload
            // fails.
            ToastHelper.show(f.k(R.string.diary_save_error), false)
            return
        }
        try {
            val uuid = diary.uuid
            val syncEnabled = SyncManager.isAutoBackupReady()
            // The tag carries the current milliseconds, so saves made a millisecond or more apart
            // get distinct tags.
            val tag  = "diary_save_${System.currentTimeMillis()}"
            if (syncEnabled) {
                SyncManager.enqueueSyncWork(2, arrayOf(uuid), tag)
            }
        } catch (e: Exception) {
            ToastHelper.show(f.k(R.string.diary_save_error), false)
            return
        }
    }
}
