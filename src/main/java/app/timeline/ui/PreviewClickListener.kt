/*
 * Routes a click on a compact diary card to the holder's listener: type 0 previews the item, and
 * any other type opens it as a DiaryItem, which fails with a cast exception if it is not one.
 */
package app.timeline.ui

import android.view.View
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem

internal class PreviewClickListener(
    private val holder: DiaryCompactViewHolder,
    private val item: DiaryListItem,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (type != 0) {
            item as DiaryItem
            holder.eventListener.onItemOpen(item, holder.itemView)
        } else {
            holder.eventListener.onItemPreview(item, holder.itemView)
        }
    }
}
