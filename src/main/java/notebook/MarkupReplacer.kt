/*
 * Rewrites hex code text during regex replacement, swapping a code for its radicalMap value only
 * when that value is already collected and the code itself is not. The kind picks the input shape:
 * a bare hex string, a range, a keyed list, a tagged body or a bracketed hex run, with kinds 3 and
 * 4 nesting. The rewriting kinds only read collected, which the remaining kind fills.
 */
package notebook

@Suppress("UNCHECKED_CAST")
class MarkupReplacer<in T, out R>(private val collected: LinkedHashSet<Any>, private val kind: Int) : (T) -> R {
    override fun invoke(input: T): R {
        val result: Any = when (kind) {
            0 -> {
                val part = input as String
                val code = part.toInt(16)
                val trad = (RadicalMapping.radicalMap as Map<Int, Int>)[code]
                // Example: if the map sends the code to 0x41 and 0x41 is collected, the result is
                // "0041" after uppercasing and four-digit padding.
                if (trad != null && trad in collected && code !in collected) {
                    trad.toString(16).uppercase().padStart(4, '0')
                } else {
                    part
                }
            }
            1 -> {
                val match = input as MatchResult
                val start = match.groupValues[1].toLongOrNull(16)
                val end = match.groupValues[2].toLongOrNull(16)
                val cp = match.groupValues[3].toInt(16)
                // An unparsable start or end gives -1, which the next check treats as no range, as
                // it does ranges of 0x10000 codes or more or ones running past 0xFFFF; start 20
                // and end 22 give range 2.
                val range = if (start != null && end != null) end - start else -1L
                val matchedRadical = if (range < 0 || range >= 0x10000 || cp + range > 0xFFFF) {
                    null
                } else {
                    (RadicalMapping.radicalMap as Map<Int, Int>).entries.find { (k, v) ->
                        k.toLong() in cp.toLong()..cp + range && v in collected && k !in collected
                    }
                }
                if (matchedRadical == null) {
                    match.value
                } else {
                    // Spell the range out as one entry per code
                    val s = match.groupValues[1]
                    val e = match.groupValues[2]
                    // For start 20, end 22 and cp 2F00 this yields "<20> <22> [...]" holding three
                    // entries, 2F00, 2F01 and 2F02, each passed through mapRadicals.
                    val radicalPlaceholder = (0L..range).joinToString(" ") { offset ->
                        "<" + RadicalMapping.mapRadicals(
                            collected,
                            (cp + offset).toString(16).uppercase().padStart(4, '0')
                        ) + ">"
                    }
                    "<$s> <$e> [$radicalPlaceholder]"
                }
            }
            2 -> {
                val match = input as MatchResult
                val categories = match.groupValues[1]
                val keys = match.groupValues[2]
                val mapped = RadicalMapping.mapRadicals(collected, keys)
                "$categories <$mapped>"
            }
            3 -> {
                val match = input as MatchResult
                val tag = match.groupValues[1]
                // Only the bracketed hex runs inside the body are remapped, through kind 4; the
                // opening and closing groups are kept as they are.
                val body = match.groupValues[2].replace(
                    Regex("""<([0-9A-Fa-f]+)>"""),
                    MarkupReplacer<MatchResult, CharSequence>(collected, 4)
                )
                val close = match.groupValues[3]
                "$tag$body$close"
            }
            4 -> {
                val body = (input as MatchResult).groupValues[1]
                "<" + RadicalMapping.mapRadicals(collected, body) + ">"
            }
            else -> {
                // Records the input's code point instead of rewriting it, and yields Unit.
                collected.add((input as String).toInt(16))
                Unit
            }
        }
        // The cast is unchecked, so R must accept String for kinds 0 to 4 and Unit for the
        // collecting kind.
        return result as R
    }

}
