/*
 * Launches MediaPickerActivity with intents built by the editor's MediaPickContract, and reads the
 * result the activity finishes with back through the same contract's parseResult. For audio, the
 * picker must start ACTION_OPEN_DOCUMENT. The chosen Uri is then fed back as that child activity's
 * result, and the test expects one item from DOCUMENTS with no failure. A launch with no request
 * must still finish, with failure INVALID_RESULT.
 */
package dev.mediapicker.kit

import android.app.Activity
import android.content.Intent
import android.net.Uri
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

@RunWith(RobolectricTestRunner::class)
class MediaPickerActivityTest {

    // the editor's launchers reach the picker through this contract
    private val contract = MediaPickContract(0)

    /**
     * setup runs create, start and resume, so by the time this returns the picker has already
     * started any child activity it launches.
     */
    private fun launch(intent: Intent) = Robolectric.buildActivity(MediaPickerActivity::class.java, intent).setup().get()

    @Test
    fun audioGoesToTheDocumentPickerAndComesBackAsOneResult() {
        val request = PickerRequest(kind = MediaKind.AUDIO, maxItems = 3)
        val activity = launch(contract.createIntent(RuntimeEnvironment.getApplication(), request))
        val shadow = shadowOf(activity)
        // Takes the child launch the shadow recorded, whose intent is then answered with a result.
        val started = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)

        val chosen = Uri.parse("content://com.example.documents/audio/7")
        // The answer carries a single Uri in its data. maxItems is 3, but the result must hold
        // just that one item.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(chosen))

        assertTrue(activity.isFinishing)
        val result = contract.parseResult(shadow.resultCode, shadow.resultIntent) as PickerResult
        assertEquals(listOf(chosen), result.items.map { it.uri })
        assertEquals(PickerSource.DOCUMENTS, result.source)
        assertNull(result.failure)
    }

    @Test
    fun aLaunchWithoutRequestEndsAsInvalidResult() {
        val activity = launch(Intent(RuntimeEnvironment.getApplication(), MediaPickerActivity::class.java))
        // This reads the result code and intent the activity set before finishing, even though it
        // was given no request.
        val result = contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent) as PickerResult
        assertEquals(PickerFailure.INVALID_RESULT, result.failure)
    }
}
