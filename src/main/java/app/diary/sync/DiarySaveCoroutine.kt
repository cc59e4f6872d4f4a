/*
 * Finishes the editor's save pass on a coroutine. For a diary that is neither new nor
 * save-enabled, it either reloads the stored diary or queues a draft restore for the original
 * diary. The reload path refreshes the diary, queues cloud sync when auto-backup is ready and
 * posts a thumbnail refresh to a background handler. Every path then deletes the session's draft
 * files and runs the editor action on the main dispatcher.
 */
package app.diary.sync

import android.os.Handler
import android.os.HandlerThread
import app.feature.AppBridge
import com.google.android.gms.internal.measurement.x1_2
import com.lp.diary.time.lock.feature.calendar.ThumbnailRefreshTask
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import com.tencent.mm.opensdk.modelbiz.a_2
import app.bridge2.DiaryRepository
import app.ad.EditorLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.diary.content.DiarySyncRepository
import app.diary.sync.DiaryDraftSaver as DiarySaveManager
import com.lp.diary.time.lock.data.draft.SaveTaskQueueManager

class DiarySaveCoroutine(
    val owner: DiarySaveManager,
    val action: EditorLambda
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only a diary that is not new and has saving disabled takes this branch; every other case
        // just deletes the draft files and runs the action.
        if (!owner.isNewDiary() && !owner.isSaveEnabled()) {
            if (owner.originalDiary == null && owner.isDiaryLoading) {
                val diary = owner.currentDiary
                if (diary != null) {
                    val uuid = diary.uuid
                    // A null or empty uuid, or a null id, skips both the lookup and the thumbnail
                    // refresh.
                    if (!(uuid == null || uuid.length == 0)) {
                        val diaryId = diary.id
                        if (diaryId != null) {
                            val intValue = diaryId.toInt()
                            // Stays the current time when no stored diary is found; otherwise it
                            // becomes that diary's suitShowTime, which is passed twice to
                            // ThumbnailRefreshTask below.
                            var currentTimeMillis = System.currentTimeMillis()
                            val savedDiary = DiaryRepository.getDiaryById(AppBridge.getDatabase().diaryDao(), intValue)
                            if (savedDiary != null) {
                                currentTimeMillis = savedDiary.suitShowTime
                                // runBlocking holds this thread until DiaryRefreshCoroutine
                                // finishes, so the refresh completes before sync work is queued.
                                runBlocking(block = DiaryRefreshCoroutine(savedDiary))
                                val savedUuid = savedDiary.uuid
                                val autoBackupReady = CloudSyncScheduler.isAutoBackupReady()
                                val uniqueWorkName = a_2.j(System.currentTimeMillis(), "diary_save_")
                                if (autoBackupReady) {
                                    // Queues sync work for only the saved uuid; when auto-backup
                                    // is not ready nothing is enqueued.
                                    CloudSyncScheduler.enqueueSyncWork(2, arrayOf(savedUuid), uniqueWorkName)
                                }
                            }
                            val refreshTask = ThumbnailRefreshTask(0, currentTimeMillis, currentTimeMillis)
                            // Lazily start the shared background task thread
                            if (x1_2.c == null && x1_2.c == null) {
                                val handlerThread = HandlerThread("taskThread")
                                handlerThread.start()
                                x1_2.c = Handler(handlerThread.looper)
                            }
                            val handler = x1_2.c
                            if (handler != null) {
                                handler.post(refreshTask)
                            }
                        }
                    }
                }
            } else {
                // Reached when an original diary exists or loading has finished; with no original
                // diary, nothing is queued.
                val diary = owner.originalDiary
                if (diary != null) {
                    val repository = DiarySyncRepository.getInstance()
                    val uuid = diary.uuid
                    val draftContent = diary.draftContent
                    val task = DraftRestoreTask(repository, uuid, draftContent)
                    SaveTaskQueueManager.sendNewTask(task, true)
                }
            }
            // The draft files are deleted before the action is dispatched, and the other branch
            // repeats the same loop.
            for (file in owner.draftFiles) {
                DiarySaveManager.deleteAttachmentWithHydrationCheck(file)
            }
            // withContext suspends until the action has run on the main dispatcher, so this
            // coroutine finishes only after it.
            withContext(Dispatchers.Main, InvokeActionCoroutine(action))
        } else {
            for (file in owner.draftFiles) {
                DiarySaveManager.deleteAttachmentWithHydrationCheck(file)
            }
            withContext(Dispatchers.Main, RunActionCoroutine(action))
        }
    }
}

// Set while the editor is still loading the diary.
private val DiarySaveManager.isDiaryLoading: Boolean get() = loading

// The attachment files this editing session added.
private val DiarySaveManager.draftFiles: List<java.io.File> get() = pendingFiles

/**
 * Passes the file unchanged to the companion's deleteAttachment.
 */
private fun DiarySaveManager.Companion.deleteAttachmentWithHydrationCheck(file: java.io.File) = deleteAttachment(file)
