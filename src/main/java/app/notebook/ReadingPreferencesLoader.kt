/*
 * Loads the global notebook reading preferences from one JSON string in shared preferences,
 * setting up PrefsStore if needed.
 */
package app.notebook

import android.content.Context
import app.common2.PrefsStore
import app.common.util.AppContextProvider
import app.util6.MediaUtils
import org.json.JSONObject
import notebook.NotebookReadingPreferences

object ReadingPreferencesLoader {
    suspend fun load(): NotebookReadingPreferences {
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.preferences = context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            PrefsStore.instance = store
        }
        return (PrefsStore.getString("NOTEBOOK_READING_PREFERENCES_V1") ?: "")
            .let { value ->
                if (value.isEmpty()) {
                    NotebookReadingPreferences()
                } else {
                    try {
                        MediaUtils.parseReadingSettings(JSONObject(value))
                    } catch (error: Exception) {
                        NotebookReadingPreferences()
                    }
                }
            }
    }
}
