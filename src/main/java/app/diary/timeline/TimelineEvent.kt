package app.diary.timeline

import android.view.View

/**
 * What the timeline cards report to their screen. Every callback is optional, so a listener
 * overrides only the events it handles.
 */
interface TimelineEvent {
    /** A list item was tapped. */
    fun onItemClick(item: DiaryListItem) {}

    /** A list item was long-pressed. */
    fun onItemLongClick(item: DiaryListItem) {}

    /** A card asks for the preview of its entry; [view] is the card. */
    fun onItemPreview(item: DiaryListItem, view: View) {}

    /** A card's action opens its diary; [view] is the card. */
    fun onItemOpen(item: DiaryItem, view: View) {}

    /** A card's action area was clicked; [view] is the card. */
    fun onItemActionClick(item: DiaryItem, view: View) {}

    /** A diary card was bound to [view]. */
    fun onItemBound(item: DiaryItem, view: View) {}

    /** Any list item was bound to [view]. */
    fun onItemViewBound(item: DiaryListItem, view: View) {}
}
