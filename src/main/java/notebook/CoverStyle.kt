/*
 * Describes a leather cover's look as string choices plus an imprint year. normalized keeps a
 * known preset, swaps apricot for espresso and replaces anything else with the defaults.
 */
package notebook

import java.util.GregorianCalendar

data class CoverStyle(
	val schemaVersion: Int = 1,
	val colorway: String = "espresso",
	val imprint: String = "memories",
	val ink: String = "champagne",
	val coin: String = "dawn",
	val coinColor: String = "gold",
	val stitchColor: String = "flax",
	val imprintYear: Int = GregorianCalendar().get(1),
	val styleID: String = "leather",
) {
	/**
	 * Years outside 1 to 9999 fall back to the current calendar year, the same value the default
	 * uses.
	 */
	val resolvedImprintYear: Int
		get() = if (imprintYear in 1 until 10_000) imprintYear else GregorianCalendar().get(1)

	val isLightColorway: Boolean
		get() = colorway == "white" || colorway == "blush"

	val isPreset: Boolean
		get() = schemaVersion == 1 && styleID == "leather" && colorway in setOf(
			"apricot", "white", "blush", "espresso", "cognac", "burgundy", "olive", "charcoal",
		) && imprint in setOf(
			"year", "memories", "hand", "notes", "thoughts", "stories", "ideas", "ginkgo", "rose", "clover",
			"feather", "forgetmenot", "lighthouse",
		) && ink in setOf("gold", "champagne", "rose", "silver", "coffee", "ivory", "antiqueGold") && coin in setOf("chapter", "rings", "dawn") && coinColor in setOf(
			"gold", "silver", "rose", "champagne", "gunmetal",
		) && stitchColor in setOf("auto", "ivory", "rosePink", "flax", "brown", "charcoal")

	/**
	 * For example, colorway "teal" makes isPreset false, so every field, imprintYear included,
	 * resets to its default.
	 */
	fun normalized(): CoverStyle = when {
		!isPreset -> CoverStyle()
		colorway == "apricot" -> copy(colorway = "espresso")
		else -> this
	}
}
