/*
 * Decodes the wrapped file's path into a bitmap, or returns null when decoding fails.
 */
package app.dialog2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

class BitmapLoader(private val file: File) {
    suspend fun load(): Bitmap? = BitmapFactory.decodeFile(file.path)
}
