package com.lp.diary.time.lock.feature.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.bridge2.DiaryRepository
import app.diary.sync.deleteDiary
import app.feature.AppBridge
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The confirmed delete of the diary [diaryId] (chart ActionDispatcher tag 15, mode 1: a photo of the
 * summary screen). The row goes on the IO dispatcher, tied to [activity]'s lifecycle; with auto
 * backup ready the deletion is queued for sync like the other diary changes.
 */
class DeleteDiaryAction(
    val activity: AppCompatActivity,
    val diaryId: Int,
    val mode: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val diary = DiaryRepository.findById(AppBridge.getDatabase().diaryDao(), diaryId) ?: return@launch
            deleteDiary(diary)
            if (CloudSyncScheduler.isAutoBackupReady()) {
                CloudSyncScheduler.enqueueSyncWork(2, arrayOf(diary.uuid), com.tencent.mm.opensdk.modelbiz.a_2.j(System.currentTimeMillis(), "diary_delete_"))
            }
        }
        return Unit
    }
}
