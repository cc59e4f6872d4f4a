/*
 * Toggles a diary's favorite state and reports the result with a toast. The new favorite timestamp
 * comes from ToggleFavoriteLambda through SuspendedCacheLoader. It is written to the passed diary
 * and, when the uuids match, to the activity's current diary, since that can be a separate object.
 * A sync job is queued only when auto backup is ready, and any exception shows the error toast
 * instead.
 */
package app.callbacks

import androidx.work.impl.model.f
import app.toast.ToastHelper
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.review.SuspendedCacheLoader
import com.lp.diary.time.lock.feature.review.ToggleFavoriteLambda
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler

internal class FavoriteTimeCoroutine(
    private val `$diary`: Diary,
    private val `$activity`: DiaryPreviewActivity,
) {
    suspend operator fun invoke(): Unit {
        try {
            val uuid = `$diary`.uuid
            val ts = SuspendedCacheLoader(uuid) { ToggleFavoriteLambda(uuid)() }.load()
            `$diary`.favoriteTime = ts
            val curDiary = `$activity`.currentDiary
            if (curDiary != null) {
                val targetDiary =
                    if (curDiary.uuid == `$diary`.uuid) curDiary else null
                targetDiary?.favoriteTime = ts
            }
            val diaryId = `$diary`.uuid
            if (CloudSyncScheduler.isAutoBackupReady()) {
                CloudSyncScheduler.enqueueSyncWork(
                    2, arrayOf(diaryId), "diary_save_" + System.currentTimeMillis()
                )
            }
            // A positive timestamp means the diary is now a favorite. With ts = 0 the cancel
            // message is shown.
            val successId =
                if (ts > 0) R.string.title_favorites_add_item else R.string.title_favorites_cancel_item
            ToastHelper.showSuccess(f.k(successId), false)
        } catch (e: Exception) {
            ToastHelper.showError(f.k(R.string.title_favorites_op_err), false)
        }
    }
}
