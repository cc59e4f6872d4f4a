/*
 * Loads a bitmap from a file on Dispatchers.IO, then on the caller's context shows it in the PDF
 * export dialog's state image and refreshes the dialog.
 */
package app.dialog2

import android.graphics.Bitmap
import app.bridge2.MoodDataAccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.notebook.ui.PdfExportDialog
import java.io.File

class ImageLoadCoroutine(
	private val holder: MoodDataAccess,
	private val file: File,
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		val bitmap: Bitmap? = withContext(Dispatchers.IO) { BitmapLoader(file).load() }
		val dialog = holder.dialog as PdfExportDialog
		// Skipped if the dialog closed during the load; a null bitmap is still set.
		if (dialog.isShowing) {
			dialog.content.getStateImage().setImageBitmap(bitmap)
			if (!dialog.isShowing) return
			dialog.refreshUi()
		}
	}
}
