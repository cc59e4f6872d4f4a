package app.notebook.ui

/** Explicit non-null string-to-optional-string function shape. */
internal object NoOpStringHandler : (String) -> String? {
    /**
     * Always returns null, whatever string is passed.
     */
    override fun invoke(p1: String): String? = null
}
