package app.callbacks

import android.app.Activity
import android.content.ContentValues
import android.provider.MediaStore
import android.widget.Toast
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The image preview's save action (ActionDispatcher kind 14): copies the previewed image file into
 * the shared Pictures collection and reports the outcome in a toast. [sourcePath] is the file read,
 * [displayPath] names the saved entry; the last argument is the unused continuation slot of the
 * compiled lambda.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun SaveImageLambda(
    sourcePath: String,
    activity: Activity,
    displayPath: String,
    completion: Any?,
): suspend CoroutineScope.() -> Unit = {
    val saved = withContext(Dispatchers.IO) {
        val file = File(sourcePath)
        if (!file.exists()) return@withContext false
        val ext = File(displayPath).extension.lowercase().ifEmpty { "png" }
        val mime = if (ext == "jpg" || ext == "jpeg") "image/jpeg" else "image/$ext"
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "LockTime_${System.currentTimeMillis()}.$ext")
        values.put(MediaStore.Images.Media.MIME_TYPE, mime)
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
        val resolver = activity.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: return@withContext false
        val copied = try {
            resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } != null
        } catch (e: IOException) {
            false
        }
        if (!copied) {
            resolver.delete(uri, null, null)
            return@withContext false
        }
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
        true
    }
    val text = activity.getString(
        if (saved) com.lp.diary.time.lock.R.string.save_success else com.lp.diary.time.lock.R.string.save_failed
    )
    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
}
