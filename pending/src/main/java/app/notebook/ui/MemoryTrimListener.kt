/*
 * As a component callback, sends onLowMemory and trim levels at or above TRIM_MEMORY_RUNNING_LOW
 * into one clearing routine; configuration changes are ignored.
 */
package app.notebook.ui

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/** Drops selection state, reader state and cached bitmaps when memory runs low. */
class MemoryTrimListener(val host: NotebookHost) : ComponentCallbacks2 {
    override fun onConfigurationChanged(configuration: Configuration) {}
    override fun onLowMemory() {
        handleMemoryTrim()
    }
    override fun onTrimMemory(level: Int) {
        // Levels of 10 and up pass, so RUNNING_CRITICAL, UI_HIDDEN and the background levels clear
        // too; RUNNING_MODERATE does not.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) handleMemoryTrim()
    }
    private fun handleMemoryTrim() {
        host.selectionModel.clear()
        host.reader?.resetState()
        host.coverRenderer.release()
        val caches = host.renderCache
        caches.pageCache.evictAll()
        (caches.loader.memoryCache as BitmapMemoryCache).evictAll()
        caches.thumbnailCache.evictAll()
    }
}
