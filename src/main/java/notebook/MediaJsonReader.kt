/*
 * Wraps a JSONObject for a media entry and exposes typed values that are recomputed on each
 * access. kind is required and getString throws if it is missing, while the other fields are
 * optional and come back as null when absent. JSON arrays are copied into new integer lists.
 */
package notebook

import notebook.MediaMetadata.Intent
import notebook.MediaMetadata.Kind
import org.json.JSONObject
import java.util.Locale

class MediaJsonReader(val json: JSONObject) {
    val kind: String
        get() = json.getString("kind")
    val resourceId: String?
        get() = json.optString("resourceID").takeIf { it.isNotEmpty() }
    val rect: ArrayList<Int>?
        get() = json.optJSONArray("rect")?.let { array ->
            arrayListOf<Int>().also { values ->
                repeat(array.length()) { index -> values.add(array.getInt(index)) }
            }
        }
    val sourceRows: ArrayList<Int>?
        get() = json.optJSONArray("sourceRows")?.let { array ->
            arrayListOf<Int>().also { values ->
                repeat(array.length()) { index -> values.add(array.getInt(index)) }
            }
        }
    val media: MediaMetadata?
        get() {
            val metadata = json.optJSONObject("media") ?: return null
            // W and H are required. kind defaults to "image" and is uppercased into the enum, so
            // "video" becomes VIDEO; an unknown value makes valueOf throw.
            return MediaMetadata(
                width = metadata.getInt("W"),
                height = metadata.getInt("H"),
                kind = Kind.valueOf(metadata.optString("kind", "image").uppercase(Locale.ROOT)),
                intent = if (metadata.optString("intent") == "longScreenshot") {
                    Intent.LONG_SCREENSHOT
                } else {
                    Intent.valueOf(
                        metadata.optString("intent", "auto").uppercase(Locale.ROOT),
                    )
                },
                whole = metadata.optBoolean("whole"),
                safeBreakRows = metadata.optJSONArray("safeBreakRows")?.let { array ->
                    List(array.length()) { index -> array.getInt(index) }
                } ?: emptyList(),
                posterResourceID = metadata.optString("posterResourceID")
                    .takeIf { it.isNotEmpty() },
            )
        }
}
