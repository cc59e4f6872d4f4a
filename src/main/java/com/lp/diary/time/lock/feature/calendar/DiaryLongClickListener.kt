/*
 * Serves several long-click sources with one listener, where kind decides what holder and owner
 * hold. Kinds 1 to 3 pass the diary item to the owner's or holder's item listener. Kind 0 starts a
 * diary status check. Every path returns true, so the long click is consumed.
 */
package com.lp.diary.time.lock.feature.calendar

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.DiaryTimelineAdapter
import app.timeline.ui.DiaryCompactViewHolder
import app.timeline.ui.TimelinePreviewHolder
import com.lp.diary.time.lock.feature.dialog.DiaryStatusCheckTask
import kotlinx.coroutines.launch

class DiaryLongClickListener(
    private var holder: Any?,
    private val kind: Int,
    private var owner: Any?
) : View.OnLongClickListener {

    /**
     * This builds kind 1, with the item as holder and the adapter as owner.
     */
    constructor(adapter: DiaryTimelineAdapter, item: DiaryItem) : this(item, 1, adapter)

    override fun onLongClick(view: View): Boolean {
        when (kind) {
            0 -> {
                val item = holder as DiaryItem?
                item?.let { data ->
                    data.diary?.let { diary ->
                        val context = (owner as CalendarFragment).requireActivity()
                        val activity = context as AppCompatActivity

                        val id = diary.id
                        // The check starts only when the item, its diary and the diary id are all
                        // non-null. It runs in the activity's lifecycle scope.
                        if (id != null) {
                            activity.lifecycleScope.launch { DiaryStatusCheckTask(diary, activity, id.toInt()).run() }
                        }
                    }
                }
            }

            1 -> {
                val adapter = owner as DiaryTimelineAdapter
                adapter.itemListener.onItemLongClick(holder as DiaryItem)
                return true
            }

            2 -> {
                (holder as DiaryItem?)?.let { item ->
                    (owner as TimelinePreviewHolder).itemListener.onItemLongClick(item)
                }
            }

            else -> {
                // Here the roles are swapped: holder is the compact view holder and owner is the
                // list item.
                val holder = holder as DiaryCompactViewHolder
                holder.itemListener.onItemLongClick(owner as DiaryListItem)
            }
        }
        return true
    }
}
