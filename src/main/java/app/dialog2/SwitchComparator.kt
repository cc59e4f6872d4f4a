package app.dialog2

import android.content.ComponentName
import app.diary.dispatch.PhotoWallItem
import app.diary.model.NoteBookSettings
import app.notebook.NotebookRecord
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.database.table.Diary
import notebook.Notebook

/**
 * Orders elements by [kind]; [delegate] is an optional secondary comparator. Kinds written so far,
 * from their call sites:
 * 1 notebooks (notebook.Notebook) by shelf order; 11 notebook rows by sortNum;
 * 28 (place, distance) pairs by distance, nearest first; 3 activities by package name;
 * 6 toggle-group buttons, checked first; 7 sync records by id; 15 photo-wall items newest first;
 * 25 diaries newest first; 27 notebook settings by sortNum.
 */
class SwitchComparator(
    val kind: Int,
    val delegate: Comparator<Any?>? = null,
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val primary = when (kind) {
            1 -> compareValues((a as Notebook).order, (b as Notebook).order)
            3 -> (a as ComponentName).packageName.compareTo((b as ComponentName).packageName)
            6 -> (b as MaterialButton).isChecked.compareTo((a as MaterialButton).isChecked)
            7 -> (a as DiarySyncRecord).id.compareTo((b as DiarySyncRecord).id)
            15 -> compareValues((b as PhotoWallItem).photoDate, (a as PhotoWallItem).photoDate)
            25 -> (b as Diary).suitShowTime.compareTo((a as Diary).suitShowTime)
            27 -> (a as NoteBookSettings).sortNum.compareTo((b as NoteBookSettings).sortNum)
            11 -> compareValues((a as NotebookRecord).sortNum, (b as NotebookRecord).sortNum)
            28 -> compareValues((a as Pair<*, *>).second as Double, (b as Pair<*, *>).second as Double)
            else -> throw IllegalArgumentException("SwitchComparator has no ordering for kind $kind")
        }
        return if (primary == 0 && delegate != null) delegate.compare(a, b) else primary
    }
}
