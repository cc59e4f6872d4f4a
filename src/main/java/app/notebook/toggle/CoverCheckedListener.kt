package app.notebook.toggle

import android.widget.CompoundButton
import app.notebook.ui.ExportViewModel

/** The cover switch of the video export dialog ([kind] 3): the video starts with the cover or not. */
class CoverCheckedListener(
    private val dialog: ExportViewModel,
    private val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
        // refreshUi sets the switch from the options; that write is not a user change.
        if (dialog.updatingControls || dialog.options.includeCover == checked) return
        dialog.options = dialog.options.copy(includeCover = checked)
        dialog.requestPreview()
    }
}
