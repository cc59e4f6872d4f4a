/*
 * Re-reads a diary under a lock keyed by its uuid, then opens it in the editor or shows a
 * load-failure toast, running as a coroutine block through invoke. Nothing is shown unless the
 * activity is at least RESUMED.
 */
package com.lp.diary.time.lock.feature.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryCommentLocks
import java.util.concurrent.CancellationException
import app.toast.ToastHelper
import app.bridge2.DiaryRepository
import app.diary.adapter.DiaryMultiAdapter
import kotlinx.coroutines.CoroutineScope
import app.feature.AppBridge

/**
 * 日记状态校验任务类
 * 重新获取日记，仍有效时展示日记，否则提示加载失败
 */
class DiaryStatusCheckTask(
    private val diary: Diary,
    private val activity: AppCompatActivity,
    private val commentMode: Int
) : suspend (CoroutineScope) -> Unit {
    /** Launched as a coroutine block: runs [run]. */
    override suspend fun invoke(scope: CoroutineScope) = run()

    /**
     * 运行任务
     */
    suspend fun run() {
        try {
            val comments =
                DiaryCommentLocks.withLock(diary.uuid) { DiaryRepository.findById(AppBridge.getDatabase().diaryDao(), commentMode) }

            // Activity 不处于 RESUMED 状态时，不执行任何 UI 操作
            if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return

            // All three checks must hold. For example, a record with the same uuid but status 0
            // still gets the failure toast, as does a record with another uuid.
            if (comments != null && comments.uuid == diary.uuid && comments.status == 1) {
                showDiaryMenu(activity, comments)
            } else {
                // An error while loading reaches the same toast through the catch block below, so
                // a caller cannot tell a thrown error from an invalid record.
                ToastHelper.showError(f.k(R.string.failed_load), false)
            }
        } catch (e: CancellationException) {
            // 协程被取消需继续向上抛出
            throw e
        } catch (e: Exception) {
            // 同样需要检查 Activity 状态
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                ToastHelper.showError(f.k(R.string.failed_load), false)
            }
        }
    }

    /** The diary is still there and active: it opens in the editor, which reads "note_id". */
    private fun showDiaryMenu(activity: AppCompatActivity, diary: Diary) {
        // A diary with a null id opens nothing and shows no toast.
        val id = diary.id ?: return
        DiaryMultiAdapter.openDiaryEditor(activity, id)
    }
}
