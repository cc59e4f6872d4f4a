package app.notebook.ui

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import app.callbacks.CallbackAction
import app.diary.sync.BackupRestorer
import app.teltador.CleanupTask
import app.teltador.TeltaDorController
import app.teltador.TeltaDorProgress
import app.teltador.PickerResultHandler
import app.util6.ErrorReporter
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import com.lp.diary.time.lock.feature.sync.DiaryDbUpdater
import com.lp.diary.time.lock.feature.sync.DiaryDiffData
import dev.mediapicker.kit.PickerResult
import java.io.File
import java.io.Serializable
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

// One callback class shared by several call sites: [kind] selects the action and the other
// fields hold its arguments.
class ExportTask3 : () -> Unit {
    /**
     * Only kinds 0, 1 and 2 have their own branch. Every other value, including 3, runs the diary
     * download.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?
    val fifth: Any?

    constructor(
        info: CloudSyncInfo,
        diaryFile: File,
        updater: DiaryDbUpdater?,
        record: DiarySyncRecord?,
        @Suppress("UNUSED_PARAMETER") serverInfo: CloudSyncInfo,
        diff: DiaryDiffData,
    ) {
        kind = 3
        first = info
        second = diaryFile
        third = updater
        fourth = record
        fifth = diff
    }

    constructor(first: Serializable, second: Any?, third: Any?, fourth: Any?, fifth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    override fun invoke() {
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

            1 -> {
                val mediaCategory = PhotoWallActivity.defaultFlag
                val calendar = first as Calendar
                // Setting the day to 1 first stops a rollover. In a lenient calendar, the 31st
                // moved to a 30-day month would land in the next month.
                calendar[Calendar.DAY_OF_MONTH] = 1
                calendar[Calendar.YEAR] = (second as NumberPicker).value
                // The picker's month is 1-based and Calendar.MONTH is 0-based, so picker value 3
                // becomes 2 (March).
                calendar[Calendar.MONTH] = (third as NumberPicker).value - 1
                val timeMillis =
                    calendar.timeInMillis
                @Suppress("UNCHECKED_CAST")
                (fourth as (Long) -> Unit).invoke(timeMillis)
                (fifth as NotebookDialog).dismiss()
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
