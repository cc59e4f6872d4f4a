package app.notebook.prefs

import app.notebook.ReadingPreferencesLoader
import app.notebook.ReadingPreferencesSaver
import notebook.NotebookReadingPreferences

/** The stored notebook reading preferences, which also keep the video export choices. */
open class PageSource {
    open suspend fun load(): NotebookReadingPreferences = ReadingPreferencesLoader.load()

    open suspend fun save(preferences: NotebookReadingPreferences) = ReadingPreferencesSaver(preferences).save()

    suspend fun readState(): NotebookReadingPreferences = load()

    suspend fun writeState(preferences: NotebookReadingPreferences) = save(preferences)
}
