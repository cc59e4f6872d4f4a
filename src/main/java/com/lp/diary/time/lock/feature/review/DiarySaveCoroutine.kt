/*
 * Builds a suspend block for a coroutine scope. Under the lock for the diary's uuid it runs
 * DeleteCommentLambda for the diary and comment, queues a cloud sync of that diary if auto backup
 * is ready, then shows the success toast and calls onDone. Any throwable shows the failure toast
 * and skips onDone.
 */
package com.lp.diary.time.lock.feature.review

import androidx.appcompat.app.AppCompatActivity
import app.callbacks.BoundActionDispatcher
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import kotlinx.coroutines.CoroutineScope
import app.toast.ToastHelper

fun saveDiary(
    diary: Diary,
    comment: DiaryComment,
    context: AppCompatActivity,
    onDone: BoundActionDispatcher?
): suspend CoroutineScope.() -> Unit = {
    try {
        DiaryCommentLocks.withLock(
            diary.uuid
        ) {
            DeleteCommentLambda(
                diary.uuid,
                comment.uuid
            )()
        }
        if (CloudSyncScheduler.isAutoBackupReady()) {
            // The tag gets the current millisecond, so each save queues work under a new name.
            CloudSyncScheduler.enqueueSyncWork(
                2,
                arrayOf(diary.uuid),
                "diary_save_" + System.currentTimeMillis()
            )
        }
        ToastHelper.showSuccess(
            context.getString(
                R.string.editor_save_success
            ), false
        )
        onDone?.invoke()
    } catch (e: Throwable) {
        ToastHelper.showError(
            context.getString(
                R.string.editor_save_failed
            ), false
        )
    }
}
