package app.diary.importer

import app.util6.CommonUtils
import notebook.BookFile
import notebook.CoverStyle
import notebook.NotebookConfiguration
import notebook.Reference
import org.json.JSONObject
import richeditor.view.HyperTextEditorView

/**
 * Notebook import/export helpers: notebook settings JSON, media resource ids of diary
 * attachments, and the editor's text insertion used by the paste and list handlers.
 */
object NotebookImportUtils {
    private const val RESOURCE_PREFIX = "diary/"
    private const val POSTER_SUFFIX = "#poster"

    /**
     * Inserts [text] at [position] of [editor]. [mask] is the default-argument mask of the original
     * call: bit 16 set means the new text is merged into neighbouring text boxes (split).
     */
    @JvmStatic
    fun insertText(editor: HyperTextEditorView, position: Int, text: CharSequence, onlyInsert: Boolean, requestFocus: Boolean, mask: Int) {
        editor.insertText(position, text, onlyInsert, requestFocus, mask and 16 != 0)
    }

    /** A media file name that stays inside its diary directory: no separators, NUL or dot entries. */
    @JvmStatic
    fun isValidMediaName(name: String): Boolean =
        name.isNotEmpty() && name != "." && name != ".." && name.none { it == '/' || it == '\\' || it == '\u0000' }

    /** Resource id of the media [name] of [diary], e.g. "diary/d1/Pic_1.jpg"; [poster] marks its poster frame. */
    @JvmStatic
    fun mediaResourceId(diary: String, name: String, poster: Boolean): String {
        require(diary.isNotEmpty() && !diary.contains('/') && isValidMediaName(name)) { "invalid-resource-id" }
        return RESOURCE_PREFIX + diary + "/" + name + if (poster) POSTER_SUFFIX else ""
    }

    @JvmStatic
    fun buildResourceUri(diaryID: String, name: String, poster: Boolean): String = mediaResourceId(diaryID, name, poster)

    /** Inverse of [mediaResourceId]; anything else throws IllegalArgumentException. */
    @JvmStatic
    fun parseResourceId(id: String): Reference {
        require(id.startsWith(RESOURCE_PREFIX)) { "invalid-resource-id" }
        val poster = id.endsWith(POSTER_SUFFIX)
        val body = id.substring(RESOURCE_PREFIX.length, id.length - if (poster) POSTER_SUFFIX.length else 0)
        val diaryID = body.substringBefore('/', "")
        val name = body.substringAfter('/', "")
        require(diaryID.isNotEmpty() && isValidMediaName(name)) { "invalid-resource-id" }
        return Reference(diaryID, name, poster)
    }

    /** The settings JSON of a notebook; null or malformed text throws. */
    @JvmStatic
    fun parseNotebookJsonObject(properties: String?): JSONObject =
        JSONObject(requireNotNull(properties) { "missing-notebook-settings" })

    /** The settings' "schemaVersion"; settings written before it existed count as version 1. */
    @JvmStatic
    fun readFormatVersion(json: JSONObject): Long = json.optLong("schemaVersion", 1L)

    @JvmStatic
    fun toJsonString(json: JSONObject): String = json.toString()

    /** Cover and page options from the settings JSON; missing keys keep their defaults. */
    @JvmStatic
    fun parseNotebook(properties: String): NotebookConfiguration {
        val json = parseNotebookJsonObject(properties)
        val defaults = CoverStyle()
        val cover = json.optJSONObject("cover")?.let {
            CoverStyle(
                schemaVersion = it.optInt("schemaVersion", defaults.schemaVersion),
                colorway = it.optString("colorway", defaults.colorway),
                imprint = it.optString("imprint", defaults.imprint),
                ink = it.optString("ink", defaults.ink),
                coin = it.optString("coin", defaults.coin),
                coinColor = it.optString("coinColor", defaults.coinColor),
                stitchColor = it.optString("stitchColor", defaults.stitchColor),
                imprintYear = it.optInt("imprintYear", defaults.imprintYear),
                styleID = it.optString("styleID", defaults.styleID),
            )
        } ?: defaults
        val pageOptions = json.optJSONObject("pageOptions")?.let { CommonUtils.parseEntry(it) } ?: BookFile()
        return NotebookConfiguration(cover, pageOptions)
    }
}
