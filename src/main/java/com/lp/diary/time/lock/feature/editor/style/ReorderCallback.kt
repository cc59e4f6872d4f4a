/*
 * Handles vertical drag reordering of the field list for ItemTouchHelper. Drags start only from
 * the adapter's handle because long-press drag is off, and swipes do nothing. Each accepted move
 * updates the activity's fieldsItems, notifies the adapter and saves the layout. While mood is
 * shown at the top, any move whose source or target is MOOD is refused.
 */
package com.lp.diary.time.lock.feature.editor.style

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ReorderCallback(
    val activity: DiaryPageStyleActivity,
) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
    override fun isLongPressDragEnabled(): Boolean = false
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (from < 0 || to < 0) return false
        if (DiaryPageStyleSettings.loadCurrentLayout().isMoodAtTopShown() &&
            (activity.fieldsItems[from] == DiaryMetadataField.MOOD || activity.fieldsItems[to] == DiaryMetadataField.MOOD)
        ) {
            return false
        }
        val updated = DiaryPageStyleSettings.loadCurrentLayout().moveOrder(from, to)
        // fieldsItems is replaced before notifyItemMoved so that rows rebound during the animation
        // read the new order.
        activity.fieldsItems = updated.order
        activity.fieldsList.adapter?.notifyItemMoved(from, to)
        DiaryPageStyleSettings.saveLayout(updated)
        return true
    }
}
