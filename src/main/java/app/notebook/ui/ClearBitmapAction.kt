/*
 * Empties the export preview, recycling the cover bitmap and nulling the fields that hold it.
 */
package app.notebook.ui

internal class ClearBitmapAction(private val host: ExportViewModel) {

    suspend operator fun invoke() {
        host.previewView.setImageDrawable(null)
        host.coverBitmap?.recycle()
        host.coverBitmap = null
        host.setCoverBitmap(null)
        host.previewImage = null
    }
}
