package app.notebook.ui

import android.widget.CompoundButton
import app.diaries.list.DiaryAdapter
import com.lp.diary.time.lock.database.table.Diary

/**
 * A checkbox listener built as ToggleListener(target, tag, owner); the tag picks what the check
 * changes. Tag 4: a diary row's checkbox in DiaryAdapter (the recycle bin's multi-select) — a
 * check adds the diary's uuid to the adapter's selection, an uncheck removes it, and the adapter's
 * selection callback then receives the current selection.
 */
class ToggleListener(
    private val target: Any,
    private val kind: Int,
    private val owner: Any,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {
            4 -> {
                val diary = target as Diary
                val adapter = owner as DiaryAdapter
                if (isChecked) adapter.selectedUuids.add(diary.uuid) else adapter.selectedUuids.remove(diary.uuid)
                adapter.cloudDispatchFunction?.invoke(adapter.selectedUuids)
            }
            else -> error("ToggleListener tag $kind: no call site builds it")
        }
    }
}
