package app.common2

/**
 * Told when a diary's HTML could not be parsed: the error, the HTML and the plain text that is
 * shown instead.
 */
fun interface HtmlParseErrorCallback {
    fun reportHtmlParseError(error: Exception, html: String, fallbackText: String)
}
