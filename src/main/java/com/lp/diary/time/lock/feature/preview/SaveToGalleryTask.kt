/*
 * Copies a preview item's resolved file into the shared MediaStore: as an MP4 video when the
 * item's type is 1, otherwise as a PNG image. Each branch inserts a pending row, streams the file
 * into it, clears the pending flag, and then toasts success on the main thread. A missing file
 * returns silently, a null insert URI gives no toast, and any exception shows failure toasts that
 * include its message.
 */
package com.lp.diary.time.lock.feature.preview

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveToGalleryTask(
    private val activity: com.lp.diary.time.lock.feature.preview.MediaPreviewActivity,
    private val item: com.lp.diary.time.lock.feature.preview.PreviewItem,
) {
    suspend fun run() {
        try {
            // The existence check and the copy use the path returned by
            // DiaryHelper.resolveStillFile, not item.path directly.
            val file = app.diary.util.DiaryHelper.resolveStillFile(File(item.path))
            if (!file.exists()) return

            val contentValues = android.content.ContentValues()
            val resolver = activity.contentResolver
            if (item.type == 1) {
                // The display name carries the current time in milliseconds, as in
                // LockTime_<millis>.mp4.
                val name = "LockTime_${System.currentTimeMillis()}.mp4"
                contentValues.put(android.provider.MediaStore.Video.Media.DISPLAY_NAME, name)
                contentValues.put(android.provider.MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                // DATE_ADDED is stored in seconds, hence the division by 1000; the image branch
                // does not set it.
                contentValues.put(android.provider.MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                // A pending row stays hidden from other apps until IS_PENDING is set back to 0
                // below.
                contentValues.put(android.provider.MediaStore.Video.Media.IS_PENDING, 1)
                val uri = resolver.insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                if (uri != null) {
                    // The use blocks close both streams even when copyTo throws.
                    resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                    // Clearing the values makes the update below change only IS_PENDING.
                    contentValues.clear()
                    contentValues.put(android.provider.MediaStore.Video.Media.IS_PENDING, 0)
                    resolver.update(uri, contentValues, null, null)
                    withContext(Dispatchers.Main) {
                        android.widget.Toast.makeText(activity, activity.getString(com.lp.diary.time.lock.R.string.save_success), android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                val name = "LockTime_${System.currentTimeMillis()}.png"
                contentValues.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, name)
                contentValues.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png")
                contentValues.put(android.provider.MediaStore.Images.Media.IS_PENDING, 1)
                val uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                if (uri != null) {
                    resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                    contentValues.clear()
                    contentValues.put(android.provider.MediaStore.Images.Media.IS_PENDING, 0)
                    resolver.update(uri, contentValues, null, null)
                    withContext(Dispatchers.Main) {
                        android.widget.Toast.makeText(activity, activity.getString(com.lp.diary.time.lock.R.string.save_success), android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } catch (e: Exception) {
            // The exception's message is appended to the localized text, so a null message shows
            // up as "null".
            withContext(Dispatchers.Main) {
                android.widget.Toast.makeText(activity, activity.getString(com.lp.diary.time.lock.R.string.save_failed) + ": " + e.message, android.widget.Toast.LENGTH_SHORT).show()
                e.printStackTrace()
                android.widget.Toast.makeText(activity, activity.getString(com.lp.diary.time.lock.R.string.save_error) + ": " + e.message, android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }
}
