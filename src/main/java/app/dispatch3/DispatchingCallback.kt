/*
 * One object serves as a recording-finished listener, an activity-result callback and a
 * window-insets listener, and each method casts target to the type its role needs.
 * notifyRecordingFinished passes a finished recording file from a sound record view up to its
 * fragment's result listener. onActivityResult branches on kind: 27 handles the result of a home
 * activity's data-management screen, and 28 re-checks location state for a location provider.
 * onApplyWindowInsets pads a view inside an attribute dialog. If target has the wrong type for the
 * method called, the cast throws.
 */
package app.dispatch3

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.camera.core.impl.CameraRepository
import androidx.camera.core.impl.G_2
import androidx.camera.view.PreviewView
import androidx.media3.common.Player.Listener as H_2
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Util
import app.panel.SoundRecordFragment
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.common.collect.LinkedListMultimap
import com.google.common.util.concurrent.ListenableFuture
import com.loper7.date_time_picker.number_picker.NumberPicker
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportSourceActivity
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.lp.diary.time.lock.feature.review.DiaryCommentComposerDialogFragment
import androidx.core.view.accessibility.AccessibilityViewCommand as BackupPresenter
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments
import androidx.core.view.OnApplyWindowInsetsListener as ViewListener
import androidx.core.view.WindowInsetsCompat as WindowInsetsWrapper
import app.launch.BaseActivity
import app.diary.adapter.DiaryMultiAdapter
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.Executor

/** Implements several callback interfaces at once; [kind] selects what is done with [target]. */
class DispatchingCallback(
    val kind: Int,
    val target: Any
) : RecordingResultListener,
    androidx.activity.result.ActivityResultCallback<Any?>,
    ViewListener {

    /**
     * target must be a SoundRecordView. The file is logged before the recording check, so a log
     * line is written even when nothing is forwarded.
     */
    override fun notifyRecordingFinished(absolutePath: File) {
        val view = target as SoundRecordView
        com.tencent.mm.opensdk.modelbiz.a_2.s(
            Thread.currentThread().name,
            ":",
            "录音结果回调 it:${absolutePath} clickClose:${view.isRecording}",
            "SoundRecordView"
        )
        // The result is forwarded only when the view is no longer recording. The callback chain
        // must be SoundRecordFragment (held by a TaggedHolder), whose result listener gets the file.
        if (!view.isRecording) {
            val resultCallback = view.resultCallback
            // A null resultCallback, or a fragment whose resultListener is null, drops the file
            // without any error.
            if (resultCallback != null) {
                ((resultCallback as app.core.bridge.TaggedHolder).target as SoundRecordFragment).resultListener?.onSoundRecordResult(absolutePath)
            }
        }
    }

    override fun onActivityResult(output: Any?) {
        // kind 25 and any kind other than 27 or 28 throw IllegalStateException through error.
        when (kind) {
            25 -> error("tag 25: library copy, see DispatchingCallbackLibraryCopies.kt")

            27 -> {
                val result = output as ActivityResult
                val activity = target as HomeActivity
                var cancelled = false
                // The in-flight flag is cleared for every result code, before the code is
                // inspected.
                activity.shortcutUnlockInFlight = false
                if (result.resultCode == -1) {
                    // The flag named cancelled becomes true only for result code -1
                    // (Activity.RESULT_OK), and that value is stored in dataManagementHandled.
                    cancelled = true
                }
                activity.dataManagementHandled = cancelled
                // For any other code, for example 0, the extra is removed from the intent and the
                // activity finishes.
                if (!cancelled) {
                    activity.intent.removeExtra("extra_open_data_management")
                    activity.finish()
                }
            }

            28 -> {
                // The permission answer itself is not needed: the checks below read the current
                // state. They run in a fixed order: location services off gives DISABLED, a
                // missing permission gives PERMISSION, and only then is a location requested.
                val provider = target as DeviceLocationProvider
                // When no callback is registered, the location state is not checked at all.
                if (provider.callback != null) {
                    val context = provider.requireContext()
                    if (!DiaryMultiAdapter.isLocationEnabled2(context)) {
                        provider.deliverResult(null, DeviceLocationProvider.Failure.DISABLED)
                    } else if (DeviceLocationProvider.hasLocationPermission(context)) {
                        provider.startLocating()
                    } else {
                        provider.deliverResult(null, DeviceLocationProvider.Failure.PERMISSION)
                    }
                }
            }

            else -> error("tag else: library copy, see DispatchingCallbackLibraryCopies.kt")
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        // Insets are read for two type masks. Only the bottom inset of the second mask is used,
        // held as display.
        val systemBars = insets.getInsets(135)
        val display = insets.getInsets(8).bottom
        val dialog = target as com.lp.diary.time.lock.feature.editor.style.DiaryAttributeDialog
        val windowHeight = dialog.owner.window.decorView.height
        // screenHeight is the window height not taken up by the view, and it is clamped at 0 when
        // the view is taller than the window.
        var screenHeight = windowHeight - view.height
        if (screenHeight < 0) {
            screenHeight = 0
        }
        // Example: with a systemBars bottom of 48, display 900, window 2000 and view 1500,
        // screenHeight is 500 and bottom = max(48, 400) = 400. If the view were 2100 tall, bottom
        // would be max(48, 900) = 900.
        val bottom = maxOf(systemBars.bottom, display - screenHeight)
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, bottom)
        // The insets are returned exactly as received and are not consumed.
        return insets
    }

}
