package prefs

import app.common.util.ColorResolver
import app.common2.PrefsStore

/**
 * Opens the app's preference store; call getInstance() before reading or writing PrefsStore.
 */
object PrefsManager {
    @JvmStatic
    fun getInstance(): PrefsStore = ColorResolver.initPrefsStore()
}
