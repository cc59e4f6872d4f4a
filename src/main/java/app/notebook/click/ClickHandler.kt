package app.notebook.click

import android.view.View
import app.notebook.ui.ExportViewModel

/** The video export dialog's preview-reset button ([kind] 9): playback starts again from the start. */
class ClickHandler(
    private val kind: Int,
    private val dialog: ExportViewModel,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.restartPreview()
    }
}
