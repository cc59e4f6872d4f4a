package app.parcelable

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * One activity-result contract for several launchers, the kind picking which: 5 asks for the
 * permissions in the given array (result: permission to granted), 7 starts the given intent
 * (result: ActivityResult). Kinds 0 (the app's media picker, PickerRequest to PickerResult) and 2
 * (the comment image picker) are not written yet: their picker screen is missing.
 */
class MediaPickContract(val kind: Int) : ActivityResultContract<Any?, Any?>() {

    private val permissions = ActivityResultContracts.RequestMultiplePermissions()
    private val forResult = ActivityResultContracts.StartActivityForResult()

    override fun createIntent(context: Context, input: Any?): Intent = when (kind) {
        5 -> permissions.createIntent(context, input as Array<String>)
        7 -> forResult.createIntent(context, input as Intent)
        else -> throw UnsupportedOperationException("MediaPickContract kind $kind")
    }

    override fun getSynchronousResult(context: Context, input: Any?): SynchronousResult<Any?>? = when (kind) {
        5 -> permissions.getSynchronousResult(context, input as Array<String>)?.let { SynchronousResult<Any?>(it.value) }
        else -> null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Any? = when (kind) {
        5 -> permissions.parseResult(resultCode, intent)
        7 -> forResult.parseResult(resultCode, intent)
        else -> ActivityResult(resultCode, intent)
    }
}
