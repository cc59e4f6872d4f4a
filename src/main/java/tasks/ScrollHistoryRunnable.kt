package tasks

import androidx.recyclerview.widget.RecyclerView
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel

/**
 * Posted after the location picker grows its history list: once the new rows are laid out, the
 * list scrolls again to [position], the first of the rows just added. Only the history-list
 * branch (tag 4) exists.
 */
class ScrollHistoryRunnable(
    val list: RecyclerView,
    val position: Int,
    val picker: LocationPickerPanel,
    val tag: Int,
) : Runnable {
    override fun run() {
        // A picker closed in the meantime leaves nothing to scroll.
        if (!picker.dialog.isShowing) return
        list.scrollToPosition(position)
    }
}
