/*
 * Holds user layout options with defaults. clampedFontScale bounds the reading scale, and hashCode
 * and toString include bindingRight and mirrorMargins, which are always false, to match what
 * LayoutInput writes.
 */
package notebook

data class LayoutSettings(
	val separateEntries: Boolean = true,
	val showMetadata: Boolean = true,
	val metadataOptions: MetadataOptions = MetadataOptions(0x3f),
	val readingFontScale: Double = 1.0
) {
	fun clampedFontScale(): Double {
		// Non-finite scales fall back to 1.0; finite ones are clamped, e.g. 0.5 becomes 0.85 and
		// 2.0 becomes 1.6.
		if(readingFontScale.isInfinite() || readingFontScale.isNaN())
			return 1.0
		return readingFontScale.coerceIn(0.85, 1.6)
	}

	override fun hashCode(): Int {
		// bindingRight and mirrorMargins are always false
		var result = separateEntries.hashCode()
		result = result * 31 + showMetadata.hashCode()
		result = result * 31 + false.hashCode()
		result = result * 31 + false.hashCode()
		result = result * 31 + metadataOptions.hashCode()
		return result * 31 + readingFontScale.hashCode()
	}

	override fun toString(): String {
		return "A5LayoutSettings(separateEntries=$separateEntries, showMetadata=$showMetadata, bindingRight=false, mirrorMargins=false, metadataOptions=$metadataOptions, readingFontScale=$readingFontScale)"
	}
}
