package app.notebook.aspect

import android.view.View
import app.notebook.ui.ExportViewModel
import dev.obtafen.core.NotebookVideoAspectRatio

/**
 * Click on one aspect-ratio row of the video export dialog: the options take [ratio] and the
 * preview is prepared again. [kind] names the row group (5: aspect ratio).
 */
class AspectSelectListener(
    private val dialog: ExportViewModel,
    private val kind: Int,
    private val ratio: NotebookVideoAspectRatio,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Writes made by refreshUi itself, and a tap on the ratio already chosen, change nothing.
        if (dialog.updatingControls || dialog.options.aspectRatio == ratio) return
        dialog.options = dialog.options.copy(aspectRatio = ratio)
        dialog.requestPreview()
    }
}
