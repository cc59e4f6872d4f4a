/*
 * Keeps the quick-add screen's selection in step with one diary's check box. While the screen is
 * processing or searching, the box is set back to the stored state and nothing is recorded.
 */
package app.notebook

import android.widget.CheckBox
import android.widget.CompoundButton
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

class DiarySelectionListener(
    private val activity: NotebookQuickAddActivity,
    private val diary: Diary,
    private val checkBox: CheckBox
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (activity.processing || activity.searching) {
            // setChecked only notifies this listener again if the value changes, so the nested
            // call sets the same value and stops.
            checkBox.setChecked(activity.isSelected(diary.uuid))
        } else {
            val showingIncluded = activity.isShowingIncluded()
            val selected = if (showingIncluded) activity.selectedIds else activity.excluded
            // The included set holds checked diaries, the excluded set unchecked ones
            if (isChecked == showingIncluded) {
                selected.add(diary.uuid)
            } else {
                selected.remove(diary.uuid)
            }
            activity.updateUi()
        }
    }
}
