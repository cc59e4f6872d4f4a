/*
 * Reading playback settings with defaults; callers should read the page interval through the
 * clamped getter, not the raw field.
 */
package notebook

data class NotebookReadingOptions(
    val autoTurnPages: Boolean = false,
    val pageIntervalSeconds: Double = 1.0,
    val waitForMedia: Boolean = false,
    val autoplayMedia: Boolean? = null,
    val muteMedia: Boolean = false,
) {
    /** `autoTurnPages` 间隔夹紧到安全范围，无效值回落 1.0。 */
    val clampedPageInterval: Double
        get() {
            val finite = if (pageIntervalSeconds.isFinite()) pageIntervalSeconds else 1.0
            // Example: 0.2 becomes 0.5, 45.0 becomes 30.0, NaN becomes 1.0.
            return finite.coerceIn(0.5, 30.0)
        }

    companion object {
        /** 可选倍率。 */
        val speedOptions: List<Double> = listOf(0.85, 1.0, 1.15, 1.35, 1.6)
    }
}
