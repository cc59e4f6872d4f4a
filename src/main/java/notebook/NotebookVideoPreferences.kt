/*
 * Applies a numbered timing preset to the current video options.
 */
package notebook

data class NotebookVideoPreferences(
    val options: NotebookVideoOptions,
    val preset: Int
) {
    fun applyPreset(): NotebookVideoPreferences {
        // Numbers outside 0 to 2, such as 5, fall back to preset 1.
        val nextPreset = preset.takeIf { it in 0..2 } ?: 1
        val preset = when (nextPreset) {
            0 -> NotebookVideoOptions(
                pageSeconds = 1.6,
                turnSeconds = 1.0
            )
            2 -> NotebookVideoOptions(
                pageSeconds = 0.8,
                turnSeconds = 0.6
            )
            else -> NotebookVideoOptions()
        }
        // Only the timings come from the preset; cover and aspect ratio are kept, while media
        // playback is forced on and its sound off.
        return copy(
            preset = nextPreset,
            options = options.copy(
                pageSeconds = preset.pageSeconds,
                turnSeconds = preset.turnSeconds,
                playMedia = true,
                playMediaSound = false
            )
        )
    }
}
