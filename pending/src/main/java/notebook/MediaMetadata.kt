package notebook

import dev.obtafen.core.A5MediaMetadata
import org.json.JSONArray
import org.json.JSONObject

internal data class MediaMetadata(
	val width: Int,
	val height: Int,
	val kind: A5MediaMetadata.Kind = A5MediaMetadata.Kind.IMAGE,
	val intent: A5MediaMetadata.Intent = A5MediaMetadata.Intent.AUTO,
	val whole: Boolean = false,
	val safeBreakRows: List<Int> = emptyList(),
	val posterResourceID: String? = null
) {
	/**
	 * Returns a copy with only kind replaced.
	 */
	internal fun withKind(
		kind: A5MediaMetadata.Kind
	): MediaMetadata {
		return MediaMetadata(width, height, kind, intent, whole, safeBreakRows, posterResourceID)
	}

	fun toJson(): JSONObject {
		// Width and height use the keys W and H. Enum names are lowercased, except
		// LONG_SCREENSHOT, which is written as longScreenshot.
		return JSONObject().put("W", width).put("H", height)
			.put("kind", kind.name.lowercase())
			.put("intent", if(intent == A5MediaMetadata.Intent.LONG_SCREENSHOT)
				"longScreenshot"
			else
				intent.name.lowercase()).put("whole", whole)
			.put("safeBreakRows", JSONArray(safeBreakRows)).apply {
				// When posterResourceID is null, the key is left out.
				if(posterResourceID != null)
					put("posterResourceID", posterResourceID)
			}
	}

	override fun toString(): String {
		return "A5MediaMetadata(width=$width, height=$height, kind=$kind, intent=$intent, whole=$whole, safeBreakRows=$safeBreakRows, posterResourceID=$posterResourceID)"
	}
}
