/*
 * Text helpers working on UTF-16 chars: sanitizeText filters in one pass and then normalizes line
 * breaks and non-breaking spaces, while truncateText cuts to a length without splitting a
 * surrogate pair.
 */
package notebook

object TextSanitizer {
    /** 移除控制字符，孤立代理项替换为 U+FFFD，并统一换行符。 */
    fun sanitizeText(value: String): String {
        val cleaned = buildString {
            var index = 0
            while (index < value.length) {
                val char = value[index]
                when {
                    // A valid pair is copied and the index skips both halves, so the low half
                    // never reaches the lone-low branch.
                    char.isHighSurrogate() -> {
                        if (
                            index + 1 < value.length &&
                            value[index + 1].isLowSurrogate()
                        ) {
                            append(char)
                            append(value[index + 1])
                            index += 2
                        } else {
                            append('\uFFFD')
                            index += 1
                        }
                    }
                    char.isLowSurrogate() -> {
                        append('\uFFFD')
                        index += 1
                    }
                    // Tab, LF and CR are kept here before the next test drops other codes below
                    // 0x20.
                    char == '\n' || char == '\r' || char == '\t' -> {
                        append(char)
                        index += 1
                    }
                    char.code >= 0x20 && char != '\u007F' -> {
                        append(char)
                        index += 1
                    }
                    else -> index += 1
                }
            }
        }
        // CRLF is joined first so it yields one newline, not two: "a\r\nb" becomes "a\nb".
        return cleaned
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .replace('\u00A0', ' ')
    }

    fun truncateText(maxLength: Int, value: String): String {
        // Negative maxLength acts as zero; a cut ending on a high surrogate steps back one, so
        // "a😀" with max 2 gives "a".
        val end = minOf(value.length, maxLength.coerceAtLeast(0)).let { safeEnd ->
            if (safeEnd > 0 && value[safeEnd - 1].isHighSurrogate()) {
                safeEnd - 1
            } else {
                safeEnd
            }
        }
        return value.substring(0, end)
    }

    fun isSafeFileName(value: String): Boolean {
        // Accepts at most 512 chars and no names that are only a dot or two dots.
        return value.length <= 512 &&
            !value.isBlank() &&
            value != "." &&
            value != ".." &&
            value.none { it == '/' || it == '\\' || it == '\u0000' } &&
            value.none { it.code < 0x20 || it == '\u007F' }
    }

    val LOCK_STATE_KEYS = setOf(
        "__LOCKTIME_CONTENT_NOT_LOADED__",
        "__LOCKTIME_DRAFT_PRESENT__",
    )
}
