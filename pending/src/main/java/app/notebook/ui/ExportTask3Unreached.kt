package app.notebook.ui

// Branches of ExportTask3.invoke that no call site builds, moved here verbatim: the only
// construction in the tree is kind 1 (PhotoWallActivity's month picker). Kind 0 names
// coverOptions/renderBitmap/strings members NotebookEditorView lacks, kind 2 CallbackAction kinds
// 26/28, and the diary-download kind DiaryDiffData.cloudInfo, which exist nowhere.

import android.widget.ImageView
import android.widget.LinearLayout
import app.callbacks.CallbackAction
import app.diary.sync.BackupRestorer
import app.teltador.CleanupTask
import app.teltador.TeltaDorController
import app.teltador.TeltaDorProgress
import app.teltador.PickerResultHandler
import app.util6.ErrorReporter
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.sync.DiaryDbUpdater
import com.lp.diary.time.lock.feature.sync.DiaryDiffData
import dev.mediapicker.kit.PickerResult
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

private class ExportTask3Unreached(val kind: Int, val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val fifth: Any?) {
    fun invoke() {
        val shutdown = Unit
        when (kind) {
            0 -> {
                val state = first as Ref.IntRef
                val editor = second as NotebookEditorView
                // The cover is re-rendered only when the selection differs from the last index
                // held in state.
                if (state.element != editor.coverOptions.selectedIndex()) {
                    state.element = editor.coverOptions.selectedIndex()
                    val bitmap = editor.renderer.renderBitmap(state.element, fourth as String)
                    (third as ImageView).setImageBitmap(bitmap)
                }
                // The content description is refreshed on every call, even when the image is
                // unchanged.
                val s =
                    editor.strings.getString("year") + ", " + state.element
                (fifth as LinearLayout).contentDescription = s
                return shutdown
            }

            2 -> {
                val media = first as AtomicBoolean
                // compareAndSet makes the release steps run once, however often this is invoked.
                if (media.compareAndSet(false, true)) {
                    val progress = third as TeltaDorProgress
                    val controller = second as TeltaDorController
                    val update = CallbackAction(controller, 28, progress)
                    ErrorReporter.report("ui.dispatch", CallbackAction(controller, 26, update))
                    val staging = fourth as Ref.ObjectRef<*>
                    ErrorReporter.report("staging.release", CleanupTask(staging, 0))
                    val result = fifth as PickerResult
                    ErrorReporter.report("capture.release", PickerResultHandler(controller, result, 2))
                }
                return shutdown
            }

            else -> {
                val diaryToSync =
                    first as CloudSyncInfo
                val uuid = diaryToSync.uuid
                val lastUpdateTime = diaryToSync.lastUpdateTime
                val cloudInfo = (fifth as DiaryDiffData).cloudInfo
                // A null cloudInfo passes a null last-update time to downloadDiary.
                val cloudLastUpdate = cloudInfo?.lastUpdateTime
                BackupRestorer.downloadDiary(
                    uuid,
                    second as File,
                    lastUpdateTime,
                    third as DiaryDbUpdater?,
                    fourth as DiarySyncRecord?,
                    cloudLastUpdate,
                )
                return shutdown
            }
        }
    }
}
