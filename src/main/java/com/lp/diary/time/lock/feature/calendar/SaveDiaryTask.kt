/*
 * Runs ToggleFavoriteLambda for the diary's uuid inside DiaryCommentLocks.withLock. When auto
 * backup is ready, it then queues a cloud sync for that uuid. An exception from either step is
 * caught and shown as a toast instead of propagating.
 */
package com.lp.diary.time.lock.feature.calendar

import app.toast.ToastHelper
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryCommentLocks
import com.lp.diary.time.lock.feature.review.ToggleFavoriteLambda
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import kotlinx.coroutines.CoroutineScope

class SaveDiaryTask(
    private val diary: Diary
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val uuid = diary.uuid
            DiaryCommentLocks.withLock(uuid) { ToggleFavoriteLambda(uuid).invoke() }

            val id = diary.uuid
            if (CloudSyncScheduler.isAutoBackupReady()) {
                // The tag embeds the current time, so each save queues work under a distinct tag.
                CloudSyncScheduler.enqueueSyncWork(
                    2,
                    arrayOf(id),
                    "diary_save_${System.currentTimeMillis()}"
                )
            }
        } catch (e: Exception) {
            ToastHelper.show(androidx.work.impl.model.f.k(2131952352), false)
        }
    }
}
