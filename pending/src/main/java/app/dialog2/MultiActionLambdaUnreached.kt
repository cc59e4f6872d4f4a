package app.dialog2

import android.app.Dialog
import app.callbacks.DialogCallback
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.editor.style.LocationMode
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider

// Two actions of MultiActionLambda.kt, moved verbatim: no call site uses
// them, and app.callbacks.DialogCallback, AppDialogs.showDialog and
// com.lp.diary.time.lock.feature.editor.style.LocationMode exist nowhere (the location picker
// builds its own MultiActionLambda in its package). Stays in pending.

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
