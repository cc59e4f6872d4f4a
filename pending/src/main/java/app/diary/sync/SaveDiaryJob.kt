/*
 * Loads a diary into the editor. It records the diary on the saver and, only while the editor
 * still shows that uuid, keeps a copy as the original, prepares backup files, builds the HTML and
 * hands a DispatchTask to the main thread. The uuid check repeats after the HTML is built, so a
 * diary switch during that work drops the load.
 */
package app.diary.sync

import android.os.Looper
import app.callbacks.DiaryLoadCallback
import app.callbacks.MainThread
import app.dispatch.DispatchTask
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import kotlinx.coroutines.CoroutineScope

class SaveDiaryJob(
    private val presenter: DiaryDraftSaver,
    private val d: Diary,
    private val cb: DiaryLoadCallback
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        presenter.currentDiary = d

        val eView = presenter.editorView as RichTextEditorView
        if (!eView.isCurrentDiary(d.uuid)) return

        presenter.currentUuid = d.uuid
        presenter.originalDiary = d.copy()

        BackupFiles.prepare(presenter.currentUuid)

        val html = BackupFiles.buildContent(d, d.uuid)

        // Record start timestamp
        presenter.loadStartTime = System.currentTimeMillis()

        // Skip if the editor no longer shows this diary
        val canceled = presenter.editorView as RichTextEditorView
        if (!canceled.isCurrentDiary(d.uuid)) return

        // Run on the main thread, or queue while the main-thread dispatch is paused
        val task = DispatchTask(presenter, d, html, cb, 9)
        // While dispatch is paused the task is added to pendingTasks under that list's lock;
        // otherwise it runs now on the main thread or is posted to the main handler.
        if (!MainThread.isPaused) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run()
            } else {
                MainThread.handler.post(task)
            }
        } else {
            val pending = MainThread.pendingTasks
            synchronized(pending) {
                pending.add(task)
            }
        }
    }
}
