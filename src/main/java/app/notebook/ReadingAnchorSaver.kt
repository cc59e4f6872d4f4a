/*
 * Writes one notebook's reading position as JSON under a key built from its id, in the same layout
 * the loader reads. Negative block indexes and offsets are stored as 0.
 */
package app.notebook

import android.content.Context
import app.common2.PrefsStore
import app.common.util.AppContextProvider
import org.json.JSONObject
import notebook.ReadingAnchor

class ReadingAnchorSaver(
    private val anchor: ReadingAnchor,
    private val notebookId: String
) {
    suspend fun save() {
        val value = JSONObject()
            .put("entryID", anchor.entryID)
            .put("blockIndex", anchor.blockIndex.coerceAtLeast(0))
            .put("utf16Offset", anchor.utf16Offset.coerceAtLeast(0))
        // PrefsStore is set up lazily here too, so saving works even if nothing has been loaded
        // first.
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.preferences = context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            PrefsStore.instance = store
        }
        PrefsStore.putString2("NOTEBOOK_READING_ANCHOR_V1_$notebookId", value.toString())
    }
}
