package app.notebook.ui

/** Builds a document without pages from the owner's settings. */
class EmptyPageSource(
    private val owner: BookExporter
) {
    /**
     * The page list is always empty; only the settings vary.
     */
    operator fun invoke(): Any = A5PageRenderer.buildDocument(
        entries = emptyList(),
        media = emptyMap(),
        settings = owner.settings
    )
}
