package strings

/**
 * The text's non-blank lines, trimmed and joined with [separator] on one line:
 * "12 items\n3 MB" with " · " gives "12 items · 3 MB".
 */
fun String.formatSeparated(separator: String): String =
    lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.joinToString(separator)
