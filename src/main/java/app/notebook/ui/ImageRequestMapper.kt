/*
 * Maps a local media path to a bitmap loaded from the cache with the fixed value 1600, or to null
 * whenever htmlTextView is set.
 */
package app.notebook.ui

class ImageRequestMapper(
    private val htmlTextView: Boolean,
    private val cache: MediaCache,
) : (String) -> Any? {
    override fun invoke(localMediaPath: String): Any? {
        if (htmlTextView) return null
        return cache.loadBitmap(1600, localMediaPath)
    }
}
