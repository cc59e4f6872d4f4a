/*
 * Reruns its pattern over a matched block's text, handing each inner match to a MarkupReplacer
 * that shares the same collected set.
 */
package notebook

class BlockMarkupReplacer(
    private val pattern: Regex,
    private val collected: LinkedHashSet<Any>,
    private val kind: Int
) : (MatchResult) -> CharSequence {
    override fun invoke(block: MatchResult): CharSequence {
        // Kind 0 picks replacer kind 2, kind 1 picks 1, and anything else picks 3.
        return when (kind) {
            0 -> pattern.replace(block.value, MarkupReplacer<MatchResult, CharSequence>(collected, 2))
            1 -> pattern.replace(block.value, MarkupReplacer<MatchResult, CharSequence>(collected, 1))
            else -> pattern.replace(block.value, MarkupReplacer<MatchResult, CharSequence>(collected, 3))
        }
    }

}
