package app.notebook.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import app.notebook.ui.NotebookDialog.Placement
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONObject

/** The notebook screens' shared helpers: their message dialogs and their localized strings. */
class PaperRenderer {
    companion object {
        // Parsed strings.json per language tag; the asset is read once per tag.
        private val tables = HashMap<String, JSONObject>()

        /** Shows a centred dialog with [title], an optional [message] and a close button. */
        @JvmStatic
        fun showMessageDialog(activity: Activity, title: String, message: String, buttonText: String, isDark: Boolean, icon: String?): Dialog {
            // An empty message leaves the card with the title alone.
            val dialog = NotebookDialog(activity, title, buttonText, message.ifEmpty { null }, isDark, Placement.CENTER, icon)
            dialog.show()
            return dialog
        }

        /** Shows [message] as a short piece of information under [title]. */
        @JvmStatic
        fun showInfoDialog(activity: Activity, title: String, message: String, closeText: String, isDark: Boolean, icon: String?): Dialog =
            showMessageDialog(activity, title, message, closeText, isDark, icon)

        /** The notebook text for [key] in the language of [context]'s first locale. */
        @JvmStatic
        fun getLocalizedString(context: Context, key: String): String =
            loadLocalizedString(context, key, context.resources.configuration.locales.get(0).toLanguageTag())

        /**
         * The notebook text for [key] in [languageTag], read from the strings.json asset: English is
         * the base and the language's own entries override it; a key with no text gives the key.
         */
        @JvmStatic
        fun loadLocalizedString(context: Context, key: String, languageTag: String): String {
            val table = synchronized(tables) {
                tables.getOrPut(languageTag) { readTable(context, languageTag) }
            }
            return table.optString(key, key)
        }

        private fun readTable(context: Context, languageTag: String): JSONObject {
            val root = try {
                context.assets.open("strings.json").use { stream ->
                    JSONObject(BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).readText())
                }
            } catch (e: Exception) {
                // Without the asset every key shows as itself.
                return JSONObject()
            }
            val merged = JSONObject(root.optJSONObject("en")?.toString() ?: "{}")
            // The full tag is tried first (zh-Hant), then the bare language (de).
            val localized = root.optJSONObject(languageTag) ?: root.optJSONObject(languageTag.substringBefore('-'))
            localized?.keys()?.forEach { merged.put(it, localized.get(it)) }
            return merged
        }
    }
}
