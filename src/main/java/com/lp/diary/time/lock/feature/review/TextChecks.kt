package com.lp.diary.time.lock.feature.review

/** Text tests for comments: whether a text would show anything to the reader. */
object TextChecks {

    /**
     * True when [text] holds at least one character that is drawn: not whitespace and not an
     * invisible format character (zero-width space or joiner, byte order mark, …).
     */
    @JvmStatic
    fun hasVisibleText(text: CharSequence?): Boolean {
        if (text == null) return false
        return text.any { ch -> !ch.isWhitespace() && Character.getType(ch) != Character.FORMAT.toInt() }
    }

    /** The composer's test for sendable text; the same rule as [hasVisibleText]. */
    @JvmStatic
    fun hasContent(text: CharSequence?): Boolean = hasVisibleText(text)
}
