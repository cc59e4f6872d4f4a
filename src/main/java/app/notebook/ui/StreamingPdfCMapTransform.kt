package app.notebook.ui

import java.text.Normalizer

/**
 * Rewrites one bfchar or bfrange block of a font's ToUnicode CMap for StreamingPdfExport.rewriteFontCMaps.
 *
 * Android's PdfDocument writes, for a glyph that several code points share (a CJK ideograph and its
 * Kangxi radical, a letter and its full-width form), only one of those code points, often not the one
 * the page's text holds. [sources] are the code points of the text written into the pages of the chunk
 * (StreamingPdfExport.cmapSources): a destination code point found there stays; one that is not, but
 * whose NFKC form consists only of code points found there, is replaced by that form; any other
 * stays as it is. [entryRegex] finds the entries inside the block, and [kind] says what it matches:
 * - 0: bfchar entries, group 1 the source code with its brackets, group 2 the destination hex;
 * - 1: bfrange entries with a 4-digit destination, groups 1 to 3 the first and last source code and
 *   the destination; a range with a code to rewrite is split into bfchar entries, written after the
 *   ranges kept, in blocks of at most 100 entries;
 * - 2: bfrange entries whose destination is an array, groups 1 and 3 the text around the array and
 *   group 2 its destination strings.
 * A block without anything to rewrite comes back unchanged.
 */
class CMapEntryTransform(
    private val entryRegex: Regex,
    private val sources: Set<Int>,
    private val kind: Int,
) : (MatchResult) -> CharSequence {

    override fun invoke(block: MatchResult): CharSequence = when (kind) {
        0 -> entryRegex.replace(block.value) { entry ->
            "${entry.groupValues[1]} <${rewriteHex(entry.groupValues[2])}>"
        }
        1 -> rewriteRanges(block)
        2 -> entryRegex.replace(block.value) { entry ->
            entry.groupValues[1] +
                HEX_STRING.replace(entry.groupValues[2]) { "<${rewriteHex(it.groupValues[1])}>" } +
                entry.groupValues[3]
        }
        else -> throw IllegalArgumentException("CMapEntryTransform kind $kind")
    }

    private fun rewriteRanges(block: MatchResult): CharSequence {
        val body = block.groupValues[2]
        // Array entries are kept as they are here (kind 2 handles them): their strings would
        // otherwise read as ranges.
        val arrays = ARRAY_ENTRY.findAll(body).map { it.value }.toList()
        val ranges = entryRegex.findAll(ARRAY_ENTRY.replace(body, " ")).toList()
        val kept = ArrayList<String>()
        val split = ArrayList<String>()
        for (range in ranges) {
            val first = range.groupValues[1].toInt(16)
            val last = range.groupValues[2].toInt(16)
            val destination = range.groupValues[3].toInt(16)
            if (last < first) {
                kept += range.value
                continue
            }
            val entries = (first..last).map { code ->
                val source = code.toString(16).uppercase().padStart(range.groupValues[1].length, '0')
                val target = "%04X".format((destination + code - first) and 0xFFFF)
                Triple(source, target, rewriteHex(target))
            }
            if (entries.all { it.second == it.third }) {
                kept += range.value
            } else {
                entries.forEach { (source, _, target) -> split += "<$source> <$target>" }
            }
        }
        if (split.isEmpty()) return block.value
        val result = StringBuilder()
        val rangeEntries = kept + arrays
        if (rangeEntries.isNotEmpty()) {
            result.append(rangeEntries.size).append(" beginbfrange\n")
                .append(rangeEntries.joinToString("\n")).append("\nendbfrange\n")
        }
        // A CMap block holds at most 100 entries.
        result.append(split.chunked(100).joinToString("\n") {
            "${it.size} beginbfchar\n${it.joinToString("\n")}\nendbfchar"
        })
        return result
    }

    /** The destination [hex] (UTF-16BE code units) with its code points rewritten; unchanged text keeps its digits. */
    private fun rewriteHex(hex: String): String {
        if (hex.isEmpty() || hex.length % 4 != 0) return hex
        val units = CharArray(hex.length / 4) { hex.substring(it * 4, it * 4 + 4).toInt(16).toChar() }
        val text = String(units)
        val rewritten = StringBuilder()
        var changed = false
        text.codePoints().forEach { codePoint ->
            val original = String(Character.toChars(codePoint))
            if (codePoint in sources) {
                rewritten.append(original)
                return@forEach
            }
            val normalized = Normalizer.normalize(original, Normalizer.Form.NFKC)
            if (normalized.isNotEmpty() && normalized != original && normalized.codePoints().allMatch { it in sources }) {
                rewritten.append(normalized)
                changed = true
            } else {
                rewritten.append(original)
            }
        }
        if (!changed) return hex
        return rewritten.toString().map { "%04X".format(it.code) }.joinToString("")
    }

    private companion object {
        val HEX_STRING = Regex("<([0-9A-Fa-f]+)>")
        val ARRAY_ENTRY = Regex("(?s)<[0-9A-Fa-f]+>\\s*<[0-9A-Fa-f]+>\\s*\\[.*?]")
    }
}
