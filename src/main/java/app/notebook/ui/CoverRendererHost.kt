package app.notebook.ui

/**
 * One video preview session: its own copy of the page renderer, and the session state that is
 * handed over to the next session when the preview source changes.
 */
class CoverRendererHost(val renderer: VideoPageRenderer) : AutoCloseable {
    class State {
        var selection: Any? = null
    }

    val state = State()

    /** Frees the page and media bitmaps this session's renderer has cached. */
    override fun close() {
        synchronized(renderer.lock) {
            renderer.pageCache.values.forEach { it.recycle() }
            renderer.pageCache.clear()
            renderer.mediaCache.values.forEach { it.recycle() }
            renderer.mediaCache.clear()
        }
    }
}
