/*
 * Only kind 1 does any work. It moves a Calendar to the first day of the year and month picked in
 * two NumberPickers, passes the resulting milliseconds to a callback and dismisses a
 * NotebookDialog. Every other kind throws IllegalStateException from error(). The sync constructor
 * fixes kind at 3, and the general constructor takes any kind.
 */
package app.notebook.ui

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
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
import java.io.Serializable
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

// One callback class shared by several call sites: [kind] selects the action and the other
// fields hold its arguments.
class ExportTask3 : () -> Unit {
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
        // The fields hold info, diaryFile, updater, record and diff in that order; serverInfo is
        // not stored.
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
        when (kind) {
            0 -> error("tag 0: unreached, see ExportTask3Unreached.kt")

            1 -> {
                val calendar = first as Calendar
                // The day is set to 1 first so that a lenient Calendar cannot roll over: a
                // calendar left on the 31st and then set to February would resolve into March. The
                // time-of-day fields keep their earlier values.
                calendar[Calendar.DAY_OF_MONTH] = 1
                calendar[Calendar.YEAR] = (second as NumberPicker).value
                // The picker holds months from 1 while Calendar.MONTH counts from 0, so a picker
                // value of 3 becomes MONTH 2, which is March.
                calendar[Calendar.MONTH] = (third as NumberPicker).value - 1
                val timeMillis =
                    calendar.timeInMillis
                @Suppress("UNCHECKED_CAST")
                (fourth as (Long) -> Unit).invoke(timeMillis)
                (fifth as NotebookDialog).dismiss()
                return
            }

            2 -> error("tag 2: unreached, see ExportTask3Unreached.kt")

            else -> error("tag $kind: unreached, see ExportTask3Unreached.kt")
        }
    }
}
