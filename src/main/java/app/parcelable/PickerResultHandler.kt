/*
 * Turns the launcher callbacks of a MediaPickerActivity into a delivered PickerResult or a
 * reported PickerFailure. kind 0 reads the result as an ActivityResult, and any other kind reads
 * it as a permission grant flag. A camera result is checked against the activity's capture file
 * before captureUri is delivered. Other sources are parsed from the returned Intent. No state is
 * kept here: source, request and capture details are read from the activity when the callback
 * runs.
 */
package app.parcelable

import android.content.Intent
import androidx.activity.result.ActivityResult
import app.dispatch4.AppUtils
import androidx.activity.result.ActivityResultCallback
import app.util4.AppUtils as MediaIntents
import dev.mediapicker.kit.MediaPickerActivity
import dev.mediapicker.kit.PickerFailure
import dev.mediapicker.kit.PickerResult
import dev.mediapicker.kit.PickerSource
import dev.mediapicker.kit.SelectedMedia
import java.io.File

class PickerResultHandler(private val activity: MediaPickerActivity, private val kind: Int) : ActivityResultCallback<Any?> {
    /**
     * The casts sit outside every try, so a result of the wrong type for kind throws
     * ClassCastException to the caller instead of being reported.
     */
    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> handleActivityResult(result as androidx.activity.result.ActivityResult)
            else -> handlePermissionResult(result as Boolean)
        }
    }

    private fun handleActivityResult(result: androidx.activity.result.ActivityResult) {
        try {
            // -1 is Activity.RESULT_OK. Any other code, such as a cancel, removes the capture file
            // and delivers a result with no items.
            if (result.resultCode != -1) {
                activity.deleteCaptureFile()
                activity.deliverResult(
                    PickerResult(
                        kind = activity.request.kind,
                        source = activity.source
                    )
                )
            } else {
                try {
                    // An empty list from either branch is also treated as an invalid result.
                    val items =
                        (if (activity.source == PickerSource.CAMERA) {
                            val captureFile =
                                activity.captureName?.let { File(activity.captureFile(), it) }
                            // A missing captureName or a file of zero bytes counts as a failed
                            // capture.
                            if (captureFile == null || captureFile.length() <= 0L) {
                                throw IllegalArgumentException("CAPTURE_FILE_EMPTY")
                            }
                            listOf(SelectedMedia(activity.captureUri ?: throw IllegalArgumentException("Required value was null.")))
                        } else {
                            MediaIntents.getSelectedMediaFromIntent(
                                result.data,
                                activity.handlerAction != Intent.ACTION_GET_CONTENT
                            )
                        })
                        .ifEmpty { throw IllegalArgumentException("NO_SELECTED_URI") }
                    activity.deliverResult(
                        PickerResult(
                            items = items,
                            kind = activity.request.kind,
                            source = activity.source
                        )
                    )
                } catch (throwable: Throwable) {
                    AppUtils.throwIfFatal(throwable)
                    // Any failure here deletes the capture file before reporting, including one
                    // thrown by deliverResult after a successful parse.
                    activity.deleteCaptureFile()
                    activity.reportFailure(
                        failure = PickerFailure.INVALID_RESULT,
                        code = "result",
                        throwable = throwable
                    )
                }
            }
        } catch (throwable: Throwable) {
            // Reached when the cancel path or the inner catch itself throws. No file cleanup is
            // tried here.
            AppUtils.throwIfFatal(throwable)
            activity.reportFailure(
                failure = PickerFailure.INVALID_RESULT,
                code = "result",
                throwable = throwable
            )
        }
    }

    private fun handlePermissionResult(granted: Boolean) {
        try {
            if (granted) {
                activity.launchCapture()
            } else {
                // Denial is delivered as a normal result with source CAMERA rather than reported
                // as a failure.
                activity.deliverResult(
                    PickerResult(
                        kind = activity.request.kind,
                        source = PickerSource.CAMERA,
                        failure = PickerFailure.PERMISSION_DENIED
                    )
                )
            }
        } catch (throwable: Throwable) {
            // A throw from launchCapture or deliverResult is reported as UNAVAILABLE under code
            // launch, not as INVALID_RESULT.
            AppUtils.throwIfFatal(throwable)
            activity.reportFailure(
                failure = PickerFailure.UNAVAILABLE,
                code = "launch",
                throwable = throwable
            )
        }
    }
}
