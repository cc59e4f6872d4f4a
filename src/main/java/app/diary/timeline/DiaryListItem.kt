package app.diary.timeline

/**
 * A row of the diary timeline; [viewType] picks its holder in DiaryTimelineAdapter
 * (1 diary card, 2 month header, 3 tags card).
 */
abstract class DiaryListItem(val viewType: Int)
