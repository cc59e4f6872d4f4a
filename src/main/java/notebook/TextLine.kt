/*
 * Holds one laid-out line of text with its measurements, font size, font id and direction. toJson
 * writes all nine values to a JSON object.
 */
package notebook

import org.json.JSONException
import org.json.JSONObject

/**
 * Being a data class, equal values compare equal, and copy() can change a single field.
 */
data class TextLine(
    val text: String,
    val offset: Int,
    val length: Int,
    val width: Int,
    val ascent: Int,
    val descent: Int,
    val fontSizePt: Double,
    val fontID: String,
    val rtl: Boolean,
) {
    /**
     * Keys match the property names. org.json rejects a NaN or infinite fontSizePt with
     * JSONException.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject()
        .put("text", text)
        .put("offset", offset)
        .put("length", length)
        .put("width", width)
        .put("ascent", ascent)
        .put("descent", descent)
        .put("fontSizePt", fontSizePt)
        .put("fontID", fontID)
        .put("rtl", rtl)
}
