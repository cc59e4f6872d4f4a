package app.clouddrive

import android.util.Log
import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.client.http.HttpHeaders

/**
 * Result of a delete queued on a Drive batch: a failure is only logged, so one file that could not
 * be deleted does not stop the rest of the batch.
 */
class DeleteFileCallback(val fileId: String) : JsonBatchCallback<Void>() {
    override fun onSuccess(result: Void?, responseHeaders: HttpHeaders?) {
        Log.i("CloudDrive", "${Thread.currentThread().name}:batch delete done fileId=$fileId")
    }

    override fun onFailure(error: GoogleJsonError?, responseHeaders: HttpHeaders?) {
        Log.w("CloudDrive", "${Thread.currentThread().name}:batch delete failed fileId=$fileId code=${error?.code} message=${error?.message}")
    }
}
