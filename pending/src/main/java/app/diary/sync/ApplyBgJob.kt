/*
 * Pushes a changed diary into the open editor from a coroutine. It rebinds the diary on the saver
 * and hands any background found for its bgId to the view model. It then marks the draft edited,
 * refreshes location from a freshly built diary, runs the callback and finally stamps refreshTime
 * with the current time.
 */
package app.diary.sync

import androidx.appcompat.app.AppCompatActivity
import app.ad.DiaryEditorViewModel
import app.viewmodel.SaveCallback
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.CoroutineScope

/** 应用日记及其背景并刷新编辑状态的任务。
 */
class ApplyBgJob(
    /** 当前数据加载协调器。 */
    private val presenter: DiaryDraftSaver,
    /** 日记 UUID。 */
    private val uuid: String,
    /** 变更后的日记实体。 */
    private val diary: Diary,
    /** 处理完成后的回调。 */
    private val callback: SaveCallback
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        presenter.bindDiary(diary, uuid)
        // Sync background state back to ViewModel
        val resolvedBg = diary.bgId
        // Only a non-null result for the diary's bgId is passed to bgLiveData; a null result sends
        // nothing.
        val bg = android.support.v4.media.session.a_2.i(resolvedBg)
        if (bg != null) {
            (presenter.viewModel as DiaryEditorViewModel).bgLiveData.l(bg)
        }
        // Mark as edited
        presenter.isEdited = true
        val locationManager = (presenter.viewModel as DiaryEditorViewModel).locationManager
        // The third argument is true only when the editor is neither read-only nor closing.
        locationManager.refreshLocation(
            presenter.buildDiary(),
            presenter.location,
            !presenter.isReadOnly() && !presenter.isClosing(),
            presenter.activity as AppCompatActivity
        )
        callback.invoke()
        (presenter.viewModel as DiaryEditorViewModel).refreshTime.l(System.currentTimeMillis())
    }
}
