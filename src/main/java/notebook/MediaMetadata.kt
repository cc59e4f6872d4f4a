/*
 * Describes a media item's pixel size, kind, intent, break rows and optional poster. It serializes
 * with W and H keys and lowercase enum names. withKind copies every field except kind.
 */
package notebook

import org.json.JSONArray
import org.json.JSONObject

data class MediaMetadata(
	val width: Int,
	val height: Int,
	val kind: MediaMetadata.Kind = MediaMetadata.Kind.IMAGE,
	val intent: MediaMetadata.Intent = MediaMetadata.Intent.AUTO,
	val whole: Boolean = false,
	val safeBreakRows: List<Int> = emptyList(),
	val posterResourceID: String? = null
) {
	internal fun withKind(
		kind: MediaMetadata.Kind
	): MediaMetadata {
		return MediaMetadata(width, height, kind, intent, whole, safeBreakRows, posterResourceID)
	}

	fun toJson(): JSONObject {
		return JSONObject().put("W", width).put("H", height)
			.put("kind", kind.name.lowercase())
			.put("intent", if(intent == MediaMetadata.Intent.LONG_SCREENSHOT)
				"longScreenshot"
			else
				intent.name.lowercase()).put("whole", whole)
			.put("safeBreakRows", JSONArray(safeBreakRows)).apply {
				// The poster is written only when set, while safeBreakRows is always written, even
				// as an empty array.
				if(posterResourceID != null)
					put("posterResourceID", posterResourceID)
			}
	}

	override fun toString(): String {
		return "A5MediaMetadata(width=$width, height=$height, kind=$kind, intent=$intent, whole=$whole, safeBreakRows=$safeBreakRows, posterResourceID=$posterResourceID)"
	}

	enum class Intent {
		AUTO, PHOTO, DOCUMENT, LONG_SCREENSHOT
	}

	/**
	 * Same names as the media kinds in ContentBlock.Kind, without text kinds.
	 */
	enum class Kind {
		IMAGE, VIDEO, LIVE
	}
}
