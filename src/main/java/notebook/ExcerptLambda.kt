/*
 * Builds a search-result copy of a contents item. It does this when the query occurs in the body
 * or the entry title, ignoring case; otherwise it returns null. The copy carries an ellipsized
 * body excerpt around the first body match, titles cut to 4096 chars and no blocks.
 */
package notebook


class ExcerptLambda(
    private val source: NotebookContentsItem,
    private val query: String,
) {
    fun invoke(): NotebookContentsItem? {
        val body: String = source.body
        val b: String = this.query
        val index = body.indexOf(b, 0, true)
        val entry = source.entry
        if (index >= 0 || entry.title.contains(b, true)) {
            // Excerpt of up to 240 chars starting 40 before the match, without splitting surrogate pairs.
            var max = index - 40
            // When only the title matches, index is -1, so the excerpt starts at 0.
            if (max < 0) max = 0
            if (max > 0 && Character.isLowSurrogate(body[max])) {
                max--
            }
            // Example: a match at 100 gives start 60 and end min(length, 300), so a 150-char body
            // ends at 150.
            var min = Math.min(body.length, max + 240)
            if (min < body.length && min > max) {
                val charAt = body[min - 1]
                if (Character.isHighSurrogate(charAt)) {
                    min--
                }
            }
            val s = if (max > 0) "…" else ""
            val s1 = body.substring(max, min)
            val s2 = s + s1 + (if (min < body.length) "…" else "")
            val newEntry = entry.copy(
                title = entry.title.take(4096),
                blocks = emptyList()
            )
            val s3 = source.title.take(4096)
            val b1 = source.day
            return NotebookContentsItem(
                newEntry, b1, s2, s3, source.firstPage
            )
        }
        return null
    }
}
