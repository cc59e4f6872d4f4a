/*
 * Restores a loaded diary into the editor host, but returns early unless the editor's tag matches
 * the diary uuid. It then saves the diary with bgIdRef's id, marks data restored, caches the
 * draft, launches scopedLauncher, runs forceUpdateTwin and posts a timestamp to pathLiveData.
 */
package app.diary.sync

import android.support.v4.media.session.a_2
import app.ad.DiaryEditorViewModel
import app.ad.EditorLambda
import app.diary.util2.DiaryUtils
import app.imageutils.ImageUtils
import androidx.appcompat.app.AppCompatActivity
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

suspend fun convertDetailCoroutine(
    scope: CoroutineScope?,
    host: DiaryDraftSaver,
    diary: Diary,
    bgIdRef: Ref.ObjectRef<String>,
    forceUpdateTwin: EditorLambda?
) {
    DiaryUtils.logWarning(
        ImageUtils.getTruncatedClassName(scope),
        "convertDetail 转换开始"
    )
    // The cast throws if editorView is not a RichTextEditorView. A tag mismatch skips everything
    // after the start log.
    if (!(host.editorView as RichTextEditorView).matchesTag(diary.uuid)) {
        return
    }
    (host.activity as? com.lp.diary.time.lock.feature.editor.DiaryEditorActivity)?.bindOutInfoGetter(diary)
    host.saveDiary(diary, bgIdRef.element)
    DiaryUtils.logWarning(
        "SaveTaskQueueManager",
        "restoreData curEditDiary?.bgId " + diary.bgId
    )
    // Only a non-null result is posted to contentObserver.
    var background = a_2.i(diary.bgId)
    if (background != null) {
        (host.viewModel as DiaryEditorViewModel).contentObserver.postValue(background)
    }
    host.dataRestored = true
    DiaryDraftSaver.cacheDraftDiary(host)
    (host.viewModel as DiaryEditorViewModel).scopedLauncher.launch(
        host.resolveDraftUuid(),
        host.loading,
        !host.isSaveEnabled() && !host.isNewDiary(),
        host.activity as AppCompatActivity?
    )
    // forceUpdateTwin must be non-null here, or the !! throws after the save and the launch have
    // already run.
    forceUpdateTwin!!.invoke()
    DiaryUtils.logWarning(
        ImageUtils.getTruncatedClassName(scope),
        "convertDetail 转换完成"
    )
    (host.viewModel as DiaryEditorViewModel).pathLiveData.postValue(System.currentTimeMillis().toString())
}
