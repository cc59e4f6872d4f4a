package app.diary.timeline

/**
 * Change payloads of the diary timeline: only the favorite state, or only the comments footer,
 * changed, so a bound card is refreshed in part.
 */
enum class PayloadMarker { FAVORITE, COMMENTS }
