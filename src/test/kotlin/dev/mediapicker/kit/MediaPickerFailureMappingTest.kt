/*
 * Each test launches the picker for one request and feeds it one kind of system answer: a cancel,
 * a camera capture that returns no data, or a device where nothing resolves a picker intent. The
 * outcome is always read back through MediaPickContract.parseResult. A cancel must give an empty
 * result without a failure. A camera answer without data must give the capture Uri handed out in
 * EXTRA_OUTPUT. With no handler at all, the result lists each failed launch.
 */
package dev.mediapicker.kit

import android.Manifest
import android.app.Activity
import android.provider.MediaStore
import app.parcelable.MediaPickContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** How one picker launch maps what the system answers into the result the editor reads. */
@RunWith(RobolectricTestRunner::class)
class MediaPickerFailureMappingTest {

    private val contract = MediaPickContract(0)
    /**
     * This is a getter, so every use reads the application of the current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun launch(request: PickerRequest) =
        Robolectric.buildActivity(MediaPickerActivity::class.java, contract.createIntent(app, request)).setup().get()

    private fun resultOf(activity: MediaPickerActivity) =
        contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent) as PickerResult

    @Test
    fun aCancelledPhotoPickIsAnEmptyResultNotAFailure() {
        val activity = launch(PickerRequest(MediaKind.IMAGE, 2))
        val started = shadowOf(activity).nextStartedActivityForResult
        // RESULT_CANCELED with no data is the user backing out, so the expected result is empty
        // with a null failure.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        val result = resultOf(activity)
        assertTrue(activity.isFinishing)
        assertTrue(result.isEmpty)
        assertNull(result.failure)
    }

    @Test
    fun aCameraThatReturnsNoDataGivesTheCaptureUriItWasHanded() {
        // The CAMERA permission is granted before launch so that the picker goes straight on to
        // the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = launch(PickerRequest(MediaKind.IMAGE, action = PickerAction.TAKE_PHOTO))
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture Uri's authority is the app's package name followed by
        // ".mediapickerkit.files".
        assertEquals(app.packageName + ".mediapickerkit.files", output.authority)
        // The camera answers OK with no intent, so the only Uri the picker can return is the
        // EXTRA_OUTPUT it handed out.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        val result = resultOf(activity)
        assertEquals(listOf(output), result.items.map { it.uri })
        assertEquals(PickerSource.CAMERA, result.source)
    }

    @Test
    fun aDeviceWithNoPickerAtAllEndsAsUnavailableListingEachTry() {
        // no app on the device answers any picker intent
        shadowOf(app).checkActivities(true)
        val activity = launch(PickerRequest(MediaKind.IMAGE, 1))
        val result = resultOf(activity)
        assertTrue(activity.isFinishing)
        assertEquals(PickerFailure.UNAVAILABLE, result.failure)
        assertTrue(result.items.isEmpty())
        // The failure message prints the launch failures so the assertion's output shows which
        // tries were recorded.
        assertTrue(result.launchFailures.toString(), result.launchFailures.isNotEmpty() && result.launchFailures.all { it.failure == PickerFailure.UNAVAILABLE })
        // the photo picker is tried first, then the document picker
        assertEquals(listOf(PickerSource.PHOTO_PICKER, PickerSource.DOCUMENTS), result.launchFailures.map { it.source })
        // Two attempts, one for each source in launchFailures, are recorded before the request
        // ends as UNAVAILABLE.
        assertEquals(2, result.launchAttempts)
    }
}
