package app.parcelable

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import dev.mediapicker.kit.PickerFailure
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult

/**
 * One activity-result contract for several launchers, the kind picking which: 0 runs one launch of
 * the app's media picker (MediaPickerActivity: PickerRequest in, PickerResult out), 2 picks one
 * image with the system photo picker (PickVisualMediaRequest or null in, Uri? out), 5 asks for the
 * permissions in the given array (result: permission to granted), 7 starts the given intent
 * (result: ActivityResult).
 */
class MediaPickContract(val kind: Int) : ActivityResultContract<Any?, Any?>() {

    private val permissions = ActivityResultContracts.RequestMultiplePermissions()
    private val forResult = ActivityResultContracts.StartActivityForResult()
    private val pickImage = ActivityResultContracts.PickVisualMedia()

    override fun createIntent(context: Context, input: Any?): Intent = when (kind) {
        0 -> Intent(context, dev.mediapicker.kit.MediaPickerActivity::class.java)
            .putExtra(REQUEST, input as PickerRequest)
        2 -> pickImage.createIntent(
            context,
            input as PickVisualMediaRequest?
                ?: PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
        )
        5 -> permissions.createIntent(context, input as Array<String>)
        7 -> forResult.createIntent(context, input as Intent)
        else -> throw UnsupportedOperationException("MediaPickContract kind $kind")
    }

    override fun getSynchronousResult(context: Context, input: Any?): SynchronousResult<Any?>? = when (kind) {
        5 -> permissions.getSynchronousResult(context, input as Array<String>)?.let { SynchronousResult<Any?>(it.value) }
        else -> null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Any? = when (kind) {
        // A picker that ended without its result (back pressed, or its last-resort exit) reads as
        // an empty result when cancelled and as INVALID_RESULT otherwise.
        0 -> intent?.getParcelableExtra<PickerResult>(RESULT)
            ?: if (resultCode == Activity.RESULT_CANCELED) PickerResult() else PickerResult(failure = PickerFailure.INVALID_RESULT)
        2 -> pickImage.parseResult(resultCode, intent)
        5 -> permissions.parseResult(resultCode, intent)
        7 -> forResult.parseResult(resultCode, intent)
        else -> ActivityResult(resultCode, intent)
    }

    private companion object {
        /** The extras MediaPickerActivity reads its request from and writes its result to. */
        const val REQUEST = "dev.mediapicker.request"
        const val RESULT = "dev.mediapicker.result"
    }
}
