/*
 * Tells the paging list how to match and compare timeline entries: diaries by uuid, month headers
 * by year and month. A diary whose only change is to favorites or comments is reported as a
 * payload, so the adapter can redraw just its footer.
 */
package app.diary.timeline

import androidx.recyclerview.widget.DiffUtil

class DiaryDiffCallback : DiffUtil.ItemCallback<DiaryListItem>() {
    override fun areItemsTheSame(oldItem: DiaryListItem, newItem: DiaryListItem): Boolean {
        if (oldItem is DiaryItem && newItem is DiaryItem) {
            return oldItem.diary.uuid == newItem.diary.uuid
        }
        if (oldItem is DateHeaderItem && newItem is DateHeaderItem) {
            // There is one header identity per year-month, and an item is never the same as an
            // item of the other kind.
            return oldItem.date.year == newItem.date.year && oldItem.date.month == newItem.date.month
        }
        return false
    }

    override fun areContentsTheSame(oldItem: DiaryListItem, newItem: DiaryListItem): Boolean {
        if (oldItem is DiaryItem && newItem is DiaryItem) {
            return DiaryContentComparator.isSameContent(oldItem.diary, newItem.diary, true, true)
        }
        // Identity and content use the same year-month test, so a matched header never reports
        // changed content.
        if (oldItem is DateHeaderItem && newItem is DateHeaderItem) {
            return oldItem.date.year == newItem.date.year && oldItem.date.month == newItem.date.month
        }
        return false
    }

    override fun getChangePayload(oldItem: DiaryListItem, newItem: DiaryListItem): Any? {
        if (oldItem is DiaryItem && newItem is DiaryItem) {
            val old = oldItem.diary
            val new = newItem.diary
            // 收藏变化，正文不变
            if (old.favoriteTime != new.favoriteTime &&
                DiaryContentComparator.isSameContent(old, new, false, true)
            ) {
                return PayloadMarker.FAVORITE
            }
            // 评论变化，正文不变
            if ((old.commentsJson != new.commentsJson || old.metaUpdateTime != new.metaUpdateTime) &&
                DiaryContentComparator.isSameContent(old, new, false, false)
            ) {
                return PayloadMarker.COMMENTS
            }
        }
        return null
    }

}
