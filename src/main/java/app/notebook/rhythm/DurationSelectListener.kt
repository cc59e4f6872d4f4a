package app.notebook.rhythm

import android.view.View
import app.notebook.ui.ExportViewModel
import notebook.NotebookVideoPreferences

/** Click on one rhythm row (slow, normal, fast) of the video export dialog. */
class DurationSelectListener(
    private val index: Int,
    private val dialog: ExportViewModel,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (dialog.updatingControls || dialog.durationIndex == index) return
        // The preset sets the page and turn seconds; the other options stay as they are.
        val preferences = NotebookVideoPreferences(dialog.options, index).applyPreset()
        dialog.options = preferences.options
        dialog.durationIndex = preferences.preset
        dialog.requestPreview()
    }
}
