package app.notebook.ui

/**
 * One paper colourway of the notebook style ("paperColors" in the style JSON): the page face, the
 * closed-book face and its line, ruling lines, guides, dots, the blank-page shadow, and the edge
 * and binding gradients. Colours are RGB ints; [argbColor] adds the alpha.
 */
data class PaperPalette(
    val id: String,
    val face: Int,
    val closed: Int,
    val closedLine: Int,
    val line: Int,
    val guide: Int,
    val dot: Int,
    val blankShadow: Int,
    val edge: List<Int>,
    val binding: List<Int>,
) {
    companion object {
        /** The fallback for an unknown paper id: a plain warm white paper. */
        val NATURAL = PaperPalette(
            id = "natural",
            face = 0xFBF7EE,
            closed = 0xE9E1D0,
            closedLine = 0xCFC4AE,
            line = 0xD9D2C3,
            guide = 0xE8E2D6,
            dot = 0xC9C1B1,
            blankShadow = 0xE2DACB,
            edge = listOf(0xE6DECD, 0xF3EDE1, 0xEDE6D8, 0xD8CFBD),
            binding = listOf(0xBFB4A0, 0xD6CCB8),
        )

        /** The colour with its alpha byte set to [alpha] (0..255). */
        fun argbColor(color: Int, alpha: Int): Int = (color and 0xFFFFFF) or (alpha shl 24)
    }
}
