/*
 * Serializes the notebook reading preferences into one JSON object and commits it under the key
 * that ReadingPreferencesLoader reads. Font scale and page interval are written from their clamped
 * properties rather than from raw fields.
 */
package app.notebook

import android.content.Context
import app.common2.PrefsStore
import app.common.util.AppContextProvider
import org.json.JSONObject
import notebook.NotebookReadingPreferences

class ReadingPreferencesSaver(private val preferences: NotebookReadingPreferences) {
    suspend fun save() {
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.preferences = context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            PrefsStore.instance = store
        }
        val prefsStore = PrefsStore.instance!!
        // The top level holds fontScale, a nested reading object and resumeLastPosition, and
        // videoExport is added afterwards only when it is set.
        val root = JSONObject()
            .put("fontScale", preferences.clampedFontScale)
            .put(
                "reading",
                JSONObject()
                    .put("autoTurnPages", preferences.reading.autoTurnPages)
                    .put("pageIntervalSeconds", preferences.reading.clampedPageInterval)
                    .put("waitForMedia", preferences.reading.waitForMedia)
                    .put("muteMedia", preferences.reading.muteMedia).apply {
                        // autoplayMedia is left out entirely when null rather than written as a
                        // value.
                        preferences.reading.autoplayMedia?.let { put("autoplayMedia", it) }
                    }
            )
            .put("resumeLastPosition", preferences.resumeLastPosition)
        preferences.videoExport?.let { exportPreferences ->
            root.put(
                "videoExport",
                JSONObject()
                    .put("preset", exportPreferences.preset)
                    .put(
                        "options",
                        JSONObject()
                            .put("pageSeconds", exportPreferences.options.pageSeconds)
                            .put("turnSeconds", exportPreferences.options.turnSeconds)
                            .put("includeCover", exportPreferences.options.includeCover)
                            .put("playMedia", exportPreferences.options.playMedia)
                            .put("playMediaSound", exportPreferences.options.playMediaSound)
                            .put("aspectRatio", exportPreferences.options.aspectRatio.value)
                    )
            )
        }
        // putStringCommit must return true. A failed commit throws IllegalStateException with the
        // message preferences-save-failed, so callers learn that the write did not persist.
        check(PrefsStore.putStringCommit("NOTEBOOK_READING_PREFERENCES_V1", root.toString())) { "preferences-save-failed" }
    }
}
