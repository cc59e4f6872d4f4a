/*
 * Wraps one decoded page object: its elements are wrapped eagerly at construction, while index and
 * anchor are read on each call.
 */
package notebook

import org.json.JSONObject

class ElementList(
	val root: JSONObject
) {
	val elements: List<MediaJsonReader> = root.getJSONArray("elements")
		.run {
			return@run 0.until(length()).map { i ->
				return@map MediaJsonReader(getJSONObject(i))
			} as List<MediaJsonReader>
		}

	fun readIndex(): Int {
		return root.getInt("index")
	}

	fun readAnchor(): ReadingAnchor {
		val anchor = root.getJSONObject("anchor").run {
			// Yields the nested pair ((entryID, blockIndex), utf16Offset).
			getString("entryID") to getInt("blockIndex") to getInt("utf16Offset")
		}
		return ReadingAnchor(
			anchor.first.first,
			anchor.first.second,
			anchor.second)
	}
}
