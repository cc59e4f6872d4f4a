package render

import app.notebook.ReadingPreferencesLoader
import app.notebook.ReadingPreferencesSaver
import notebook.NotebookReadingPreferences

/**
 * The reader's store for its reading preferences (kind 6: the preferences kept in the app's
 * shared preferences under NOTEBOOK_READING_PREFERENCES_V1).
 */
class PageSource(val kind: Int) {
    suspend fun loadLayoutState(): NotebookReadingPreferences = ReadingPreferencesLoader.load()

    suspend fun saveLayoutState(preferences: NotebookReadingPreferences) {
        ReadingPreferencesSaver(preferences).save()
    }
}
