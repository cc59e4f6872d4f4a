package app.dialog2

import android.app.Dialog
import android.os.Handler
import android.os.HandlerThread
import androidx.appcompat.widget.AppCompatTextView
import androidx.work.impl.model.f
import app.callbacks.DialogCallback
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.application.LockTimeApplication
import app.bridge2.DiaryRepository
import app.diary.content.DiarySyncRepository
import app.toast.ToastHelper
import com.google.android.gms.internal.measurement.x1_2
import com.lp.diary.time.lock.feature.calendar.ThumbnailRefreshTask
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.editor.style.LocationMode
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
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
 * The current dialog closes before the dialog at index opens.
 */
internal fun dismissAndShowAction(
    index: Int,
    callback: DialogCallback
): (Dialog) -> Unit = { dialog ->
    dialog.dismiss()
    AppDialogs.showDialog(index, callback)
}

/**
 * Without a stored diary, thumbnails refresh around the current time.
 */
internal fun diaryDialogConfirmAction(
    diaryId: Int,
    onDone: (() -> Unit)?
): (Dialog) -> Unit = { dialog ->
    var currentTimeMillis = System.currentTimeMillis()
    val diary = DiaryRepository.findById(AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao(), diaryId)
    if (diary != null) {
        currentTimeMillis = diary.suitShowTime
        // This is recorded whether or not cloud sync is enabled. Only the scheduling below depends
        // on it.
        DiarySyncRepository.getInstance().record(2, diary.uuid)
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
    dialog.dismiss()
    onDone?.invoke()
}

/** Applies a location result only if it answers the panel's latest automatic request. */
internal fun locationResultAction(
    panel: LocationPickerPanel,
    requestId: Int
): (DeviceLocationProvider.Failure?) -> Unit = { failure ->
    if (requestId == panel.locationRequestId && panel.dialog.isShowing && panel.mode == LocationMode.AUTOMATIC) {
        // Locating ends before either outcome is shown. The failure is stored even when null.
        panel.isLocating = false
        panel.locationFailure = failure
        // A null failure means the location was found.
        if (failure == null) {
            panel.showLocationResult(true)
            panel.updateLocationViews()
        } else {
            panel.showLocationFailure()
        }
    }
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
