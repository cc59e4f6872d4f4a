package storage

import app.common.util.ColorResolver

/**
 * Makes sure the app's preference store is open before it is read or written.
 */
object StorageInitializer {
    @JvmStatic
    fun ensureInitialized() {
        ColorResolver.initPrefsStore()
    }
}
