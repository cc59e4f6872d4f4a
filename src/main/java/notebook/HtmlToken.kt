package notebook

import org.jsoup.parser.Parser

internal data class Token(
	val raw: String,
	val name: String? = null,
	val closing: Boolean = false,
	val broken: Boolean = false,
) {
	/**
	 * Returns "" when the attribute is missing, and also when its quoted value is empty.
	 */
	fun findAttribute(name: String): String {
		val pattern = Regex("(?i)(?:^|\\s)$name\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))")
		// Unmatched groups are empty strings, so the first non-empty group is the one that
		// matched.
		val match = pattern.find(raw) ?: return ""
		// First non-empty group: double-quoted, single-quoted or bare value.
		val value = match.groupValues
			.drop(1)
			.firstOrNull { it.length > 0 }
		// Character references in the value (&amp;, &#39;, ...) are decoded as in an attribute.
		return Parser.unescapeEntities(value ?: "", true)
	}

}
