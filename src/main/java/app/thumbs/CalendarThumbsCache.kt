package app.thumbs

import android.graphics.Bitmap

/**
 * One month's calendar thumbnails, keyed by day start, as ThumbnailRefreshTask builds them for
 * the month of [time]; CalendarThumbs.thumbQueue carries it to the calendar view.
 */
data class CalendarThumbsCache(
    val bitmaps: LinkedHashMap<Long, Bitmap>,
    val time: Long,
)
