/*
 * Turns a toggle's checked state into an update on a target whose class depends on type. The
 * target is cast on each event, so a mismatched pair throws ClassCastException. Type 0 runs a
 * chip's selection handler and then forwards the event; types 1 and 3 copy isChecked into an
 * immutable options or viewport value; type 2 reloads pages; every other type rewrites the saved
 * page layout.
 */
package app.ui.toggle

import android.view.KeyEvent
import android.widget.CompoundButton
import annotation.ChipSelectionHandler
import app.notebook.ui.ExportViewModel
import app.notebook.ui.NotebookEditorView
import app.notebook.ui.NotebookViewModel
import chipgroup.ChipCheckedListener
import com.google.android.material.chip.Chip
import com.lp.diary.time.lock.feature.editor.style.DiaryMetadataField
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleActivity
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleSettings

// One listener class for several toggles; type selects which target is updated.
class ToggleCheckListener(private val target: KeyEvent.Callback, private val type: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (type) {
            0 -> {
                val chip = target as Chip
                val firstDelegate = chip.j
                if (firstDelegate != null) {
                    val handler = (firstDelegate as ChipCheckedListener).handler as ChipSelectionHandler
                    // A check asks canCheck(chip) and an uncheck asks canUncheck with the
                    // handler's current selectedValue; the selection change is announced only when
                    // that answer is true.
                    val shouldCheck = if (isChecked) handler.canCheck(chip) else handler.canUncheck(chip, handler.selectedValue)
                    if (shouldCheck) handler.notifySelectionChanged()
                }

                // The second listener receives the event only after the selection handler has run.
                val secondDelegate = chip.i
                if (secondDelegate != null) {
                    secondDelegate.onCheckedChanged(button, isChecked)
                }
            }
            1 -> {
                val editor = target as NotebookEditorView
                editor.options = editor.options.copy(checked = isChecked)
            }
            2 -> {
                (target as NotebookViewModel).updatePages()
            }
            3 -> {
                val viewModel = target as ExportViewModel
                // While updatingControls is true, checks are ignored and no preview is requested.
                if (!viewModel.updatingControls) {
                    viewModel.viewport = viewModel.viewport.copy(includeCover = isChecked)
                    viewModel.requestPreview()
                }
            }
            else -> {
                val currentLayout = DiaryPageStyleSettings.loadCurrentLayout()
                val currentHidden = currentLayout.hidden
                // Checking removes MOOD from hidden and sets moodAtTop; unchecking clears
                // moodAtTop but leaves hidden as it was.
                DiaryPageStyleSettings.saveLayout(
                    currentLayout.copy(
                        hidden = if (isChecked) currentHidden.minus(DiaryMetadataField.MOOD) else currentHidden,
                        moodAtTop = isChecked
                    )
                )
                (target as DiaryPageStyleActivity).refreshFields()
            }
        }
    }
}
