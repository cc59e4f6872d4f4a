package notebook

/**
 * The two-layer drop shadow under a notebook cover [widthDp] wide: a wide, soft ambient layer and
 * a tight key layer. Sizes are in dp and grow with the cover (a 280 dp cover gets an ambient blur
 * of 4 and offset of 2); a light cover casts a fainter shadow than a dark one.
 */
class ShadowSpec(val widthDp: Double, val light: Boolean) {
    @JvmField val ambientBlur: Double = widthDp / 70.0
    @JvmField val ambientOffset: Double = widthDp / 140.0
    @JvmField val ambientAlpha: Double = if (light) 0.10 else 0.18
    @JvmField val keyBlur: Double = widthDp / 280.0
    @JvmField val keyOffset: Double = widthDp / 560.0
    @JvmField val keyAlpha: Double = if (light) 0.12 else 0.22

    /** The ambient layer under the names the shadow renderer uses. */
    @JvmField val outerRadius: Double = ambientBlur
    @JvmField val outerOffset: Double = ambientOffset
    @JvmField val outerAlpha: Double = ambientAlpha
    @JvmField val innerRadius: Double = keyBlur
    @JvmField val innerOffset: Double = keyOffset
    @JvmField val innerAlpha: Double = keyAlpha
}
