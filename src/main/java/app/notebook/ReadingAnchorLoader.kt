/*
 * Reads the saved reading position for one notebook from shared preferences, creating the
 * PrefsStore singleton on first use. The value is a JSON object with entryID, blockIndex and
 * utf16Offset, and negative indexes are raised to 0.
 */
package app.notebook

import android.content.Context
import app.common2.PrefsStore
import notebook.ReadingAnchor
import app.common.util.AppContextProvider
import org.json.JSONObject

class ReadingAnchorLoader(private val notebookId: String) {
    suspend fun load(): ReadingAnchor? {
        return try {
            if (PrefsStore.instance == null) {
                val context = AppContextProvider.context
                val store = PrefsStore(17)
                PrefsStore.prefs = context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                PrefsStore.instance = store
            }
            val value = PrefsStore.getString("NOTEBOOK_READING_ANCHOR_V1_$notebookId") ?: ""
            val payload = JSONObject(value)
            ReadingAnchor(
                payload.getString("entryID"),
                payload.getInt("blockIndex").coerceAtLeast(0),
                payload.getInt("utf16Offset").coerceAtLeast(0)
            )
        } catch (error: Exception) {
            // A missing key, malformed JSON or a missing field all end here, so callers get null
            // rather than an error.
            null
        }
    }
}
