package segment

/**
 * Splits a line of text into segments that must stay whole when it is drawn: an emoji with its
 * modifiers and joined parts, a flag (two regional indicators), a keycap sequence, or a single
 * character. The caller reads one code point at a time into [codePoint] and drives [state]:
 * 0 between segments, odd while an emoji sequence is open, 16 after a digit or arrow, 257 after a
 * first regional indicator, 4097 after a modifier, 65536 after a zero-width joiner.
 */
class Analytics {
    /** One segment: where it starts in the line (in chars) and the code points it holds. */
    class Segment(@JvmField val start: Int) {
        @JvmField val codePoints: MutableList<Int> = ArrayList()
        @JvmField var hasBreak: Boolean = false
    }

    /** Position in the line, in chars, of the next code point to read. */
    @JvmField var index: Int = 0
    /** The code point just read. */
    @JvmField var codePoint: Int = 0
    @JvmField var state: Int = 0
    @JvmField var current: Segment = Segment(0)
    @JvmField val segments: MutableList<Segment> = ArrayList()
    /** Code points that attach to what precedes them: variation selectors, the keycap mark, skin tones. */
    @JvmField val combiningCodePoints: Set<Int> = COMBINING

    /** Adds [codePoint] to the open segment and moves past it. */
    fun consume() {
        current.codePoints.add(codePoint)
        index += if (codePoint >= 0x10000) 2 else 1
    }

    /** Closes the open segment; the next one starts at [index]. */
    fun endSegment() {
        if (current.codePoints.isNotEmpty()) {
            segments.add(current)
        }
        current = Segment(index)
        state = 0
    }

    companion object {
        private val COMBINING: Set<Int> = HashSet<Int>().apply {
            add(0xFE0E)
            add(0xFE0F)
            add(0x20E3)
            for (cp in 0x1F3FB..0x1F3FF) add(cp)
        }

        /** Whether [codePoint] starts or continues an emoji picture. */
        @JvmStatic
        fun isEmoji(codePoint: Int): Boolean =
            codePoint in 0x1F300..0x1FAFF ||
                codePoint in 0x1F000..0x1F2FF ||
                codePoint in 0x2600..0x27BF ||
                codePoint in 0x2300..0x23FF ||
                codePoint in 0x2B00..0x2BFF ||
                codePoint in 0xE0020..0xE007F ||
                codePoint == 0x00A9 || codePoint == 0x00AE ||
                codePoint == 0x203C || codePoint == 0x2049 ||
                codePoint == 0x2122 || codePoint == 0x2139 ||
                codePoint == 0x3030 || codePoint == 0x303D ||
                codePoint == 0x3297 || codePoint == 0x3299
    }
}
