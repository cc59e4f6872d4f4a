/*
 * Bundles a notebook's key, named media references, parsed document and optional page files as one
 * value.
 */
package app.notebook.ui

import notebook.NotebookDocument

data class BookRecord(
    val key: NotebookKey,
    val media: Map<String, MediaRef>,
    val document: NotebookDocument,
    val pages: List<MediaFile>?,
) {
    /**
     * The output is labelled Value, not BookRecord.
     */
    override fun toString(): String =
        "Value(key=$key, media=$media, document=$document, pages=$pages)"
}
