/*
 * Serializes one layout request to the JSON that LayoutStream sends to the native layout. toJson
 * picks a profile, writes settings with fixed false binding and mirror flags, and omits optional
 * fields left at defaults. hashCode and toString also cover the constant textMetricsID.
 */
package notebook

import org.json.JSONArray
import org.json.JSONObject

internal data class LayoutInput(
	val bodyAscent: Int,
	val settings: LayoutSettings,
	val entries: ArrayList<LayoutEntry>
) {
	fun toJson(): JSONObject {
		// Any scale that clamps to other than 1.0 wins, e.g. 1.2 gives a5-reader-v3. Otherwise any
		// block with a list marker gives the list profile, and anything else gives the plain media
		// profile.
		val profile = if(settings.clampedFontScale() != 1.0)
			"a5-reader-v3"
		else if(entries.any { entry -> entry.blocks.any { it.listMarker != null } })
			"a5-plain-list-media-v2"
		else
			"a5-plain-media-v1"
		return JSONObject().put("profileID", profile)
			.put("textMetricsID", "android-system-staticlayout-v1")
			.put("bodyAscent", bodyAscent)
			.put("settings", JSONObject()
				.put("separateEntries", settings.separateEntries)
				.put("showMetadata", settings.showMetadata)
				.put("bindingRight", false)
				.put("mirrorMargins", false).apply {
					// Tests the raw scale but writes the clamped one: NaN passes this test and is
					// written as 1.0, while 2.0 is written as 1.6.
					if(settings.readingFontScale != 1.0)
						put("readingFontScale", settings.clampedFontScale())
					val defaults = MetadataOptions(0x3f)
					// Only non-default metadata options are sent.
					if(settings.metadataOptions != defaults)
						put("metadataOptions", settings.metadataOptions.toJson())
				})
			.put("entries", JSONArray(entries.map { entry ->
				JSONObject().put("id", entry.id)
					.put("titleRows", JSONArray(entry.titleRows.map { it.toJson() }))
					.put("metadataRows", JSONArray(entry.metadataRows.map { it.toJson() }))
					.put("blocks", JSONArray(entry.blocks.map { block ->
						JSONObject().put("id", block.id).put("index", block.index).apply {
							// Each optional block field is emitted only when non-null, so a
							// missing value shows up as an absent key, not a JSON null.
							if(block.rows != null) put("rows", JSONArray(block.rows!!.map { it.toJson() }))
							if(block.resourceID != null) put("resourceID", block.resourceID)
							if(block.media != null) put("media", block.media.toJson())
							if(block.captionFor != null) put("captionFor", block.captionFor)
							if(block.listMarker != null) put("listMarker", block.listMarker.toJson())
							if(block.listID != null) put("listID", block.listID)
						}
					}))
			}))
	}

	/**
	 * Only bodyAscent, settings and entries vary, so equal inputs still hash equally.
	 */
	override fun hashCode(): Int {
		// Seed folds in the hash of the fixed textMetricsID
		var result = (852277040 + bodyAscent) * 31
		result = (result + settings.hashCode()) * 31
		return result + entries.hashCode()
	}

	override fun toString(): String {
		return "A5LayoutInput(textMetricsID=android-system-staticlayout-v1, bodyAscent=$bodyAscent, settings=$settings, entries=$entries)"
	}
}
