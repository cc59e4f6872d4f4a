/*
 * Reading preferences holding font scale, playback options and optional video export; applyTo
 * passes only the clamped scale into layout settings.
 */
package notebook

data class NotebookReadingPreferences(
    val fontScale: Double = 1.0,
    val reading: NotebookReadingOptions = NotebookReadingOptions(),
    val videoExport: NotebookVideoPreferences? = null,
    val resumeLastPosition: Boolean = false,
) {
    /** 与排版 [settings] 合并：字号倍率写回入 [LayoutSettings.readingFontScale]。 */
    fun applyTo(settings: LayoutSettings): LayoutSettings {
        return settings.copy(readingFontScale = clampedFontScale)
    }

    /** `fontScale` 夹紧到安全范围，无效值回落 1.0。 */
    val clampedFontScale: Double
        get() {
            val finite = if (fontScale.isFinite()) fontScale else 1.0
            // Example: 2.0 clamps to 1.6, 0.5 to 0.85, infinity falls back to 1.0.
            return finite.coerceIn(0.85, 1.6)
        }
}
