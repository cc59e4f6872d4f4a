package app.notebook.ui

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/** Keeps the notebook screen in step with the app: a new configuration relays out the shelf toolbar, low memory drops cached covers. */
class HostComponentCallbacks(private val host: NotebookHost) : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) {
        host.layoutUpdater?.invoke()
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {
        host.coverRenderer.clearCaches()
    }

    override fun onTrimMemory(level: Int) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) host.coverRenderer.clearCaches()
    }
}
