/*
 * Permanently removes the selected diaries from the recycle bin and then refreshes the screen. On
 * the IO dispatcher, each uuid gets status 3 in the sync repository, its DAO row deleted and
 * CommentImageStore.deleteReview called. If auto backup is ready, a single sync job is then queued
 * for all the uuids. Back on the caller's context, the task reloads the trash, clears the
 * adapter's selection and shows a success toast.
 */
package feature.trash

import app.bridge2.DiaryDaoImpl
import app.diary.content.DiarySyncUtils
import app.toast.ToastHelper
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.review.DiaryCommentLocks
import com.lp.diary.time.lock.feature.review.CommentImageStore
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import com.lp.diary.time.lock.feature.trash.RecycleBinActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteSelectedTask(private val diaryFiles: List<String>, private val activity: RecycleBinActivity) {
    suspend fun invoke() {
        withContext(Dispatchers.IO) {
            for (uuid in diaryFiles) {
                // All three steps for a uuid run under that uuid's lock, so other holders of the
                // same lock never see them half done.
                DiaryCommentLocks.withLock(uuid) {
                    DiarySyncUtils.repository.markStatus(3, uuid)
                    (activity.repository as DiaryDaoImpl).deleteByUuid(uuid)
                    CommentImageStore.deleteReview(uuid)
                }
            }
        }
        if (CloudSyncScheduler.isAutoBackupReady()) {
            CloudSyncScheduler.enqueueSyncWork(2, diaryFiles.toTypedArray(), com.tencent.mm.opensdk.modelbiz.a_2.j(System.currentTimeMillis(), "diary_save_"))
        }
        activity.loadTrash()
        val adapter = activity.adapter
        adapter.selectedUuids.clear()
        adapter.notifyDataSetChanged()
        // The callback receives the now-empty selection, so listeners see zero selected items.
        adapter.cloudDispatchFunction?.invoke(adapter.selectedUuids)
        ToastHelper.showSuccess(androidx.work.impl.model.f.k(R.string.toast_operation_success), false)
    }
}
