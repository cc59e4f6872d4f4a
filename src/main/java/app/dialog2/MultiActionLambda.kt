package app.dialog2

import android.app.Dialog
import android.os.Handler
import android.os.HandlerThread
import androidx.appcompat.widget.AppCompatTextView
import androidx.work.impl.model.f
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.application.LockTimeApplication
import app.bridge2.DiaryRepository
import app.diary.content.DiarySyncRepository
import app.toast.ToastHelper
import com.google.android.gms.internal.measurement.x1_2
import com.lp.diary.time.lock.feature.calendar.ThumbnailRefreshTask
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import com.lp.diary.time.lock.feature.view.capsule.CapsuleSegmentedControl
import com.tencent.mm.opensdk.modelbiz.a_2
import java.util.Locale

/** Maps a 0..1 progress fraction into the 0.05..0.90 range and reports it for [diaryId]. */
internal fun MultiActionLambda(
    onProgress: (Int, Float) -> Unit,
    diaryId: Int
): (Float) -> Unit = { fraction ->
    onProgress(diaryId, fraction * 0.85f + 0.05f)
}

/** Formats [baseCode] plus an offset as an upper-case hex code wrapped in angle brackets. */
internal fun hexCodeAction(
    baseCode: Int,
    usedCodes: LinkedHashSet<String>
): (Long) -> String = { offset ->
    val hex = (baseCode + offset).toString(16).uppercase(Locale.ROOT)
    val code = hex.padStart(4, '0')
    "<" + code.also { usedCodes.add(it) } + ">"
}


/**
 * Without a stored diary, thumbnails refresh around the current time.
 */
internal fun diaryDialogConfirmAction(
    diaryId: Int,
    onDone: (() -> Unit)?
): (Dialog?) -> Unit = { dialog ->
    var currentTimeMillis = System.currentTimeMillis()
    val diary = DiaryRepository.findById(AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao(), diaryId)
    if (diary != null) {
        currentTimeMillis = diary.suitShowTime
        // This is recorded whether or not cloud sync is enabled. Only the scheduling below depends
        // on it.
        DiarySyncRepository.getInstance().markStatus(2, diary.uuid)
        val uuid = diary.uuid
        val syncEnabled = CloudSyncScheduler.isSyncEnabled()
        // The tag is prefixed "diary_save_" and built from the current time, not the diary's show
        // time.
        val tag = a_2.j(System.currentTimeMillis(), "diary_save_")
        if (syncEnabled) {
            CloudSyncScheduler.schedule(2, arrayOf(uuid), tag)
        }
    }
    val refreshTask = ThumbnailRefreshTask(0, currentTimeMillis, currentTimeMillis)
    // The background handler is created lazily on first use.
    if (x1_2.c == null) {
        // The thread is never quit, so later refresh tasks reuse the same background looper.
        val thread = HandlerThread("taskThread")
        thread.start()
        x1_2.c = Handler(thread.looper)
    }
    x1_2.c?.post(refreshTask)
    ToastHelper.show(f.k(2131953973), false)
    dialog?.dismiss()
    onDone?.invoke()
}


/**
 * Tapping the already selected segment changes nothing.
 */
internal fun segmentClickAction(
    control: CapsuleSegmentedControl,
    index: Int
): (AppCompatTextView) -> Unit = { _ ->
    if (index != control.selectedIndex) {
        // Only a different index is assigned.
        control.selectedIndex = index
    }
}

/**
 * The int-tag form that Java callers build. Tag 3 (DeleteOrEditDiaryAction: MultiActionLambda(diaryId, 3,
 * onDone) as the confirm action of its prompt) runs diaryDialogConfirmAction for that diary; the
 * prompt closes itself, so there is no dialog to dismiss.
 */
class MultiActionLambda(val first: Any?, val tag: Int, val second: Any?) : () -> Unit {
    override fun invoke() {
        when (tag) {
            3 -> diaryDialogConfirmAction(first as Int, second as (() -> Unit)?)(null)
            else -> throw IllegalArgumentException("MultiActionLambda: unknown tag $tag")
        }
    }
}
