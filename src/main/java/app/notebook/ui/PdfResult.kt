/*
 * Pairs a produced PDF file with its page count.
 */
package app.notebook.ui

import java.io.File

data class PdfResult(val file: File, val pageCount: Int) {
    override fun toString(): String = "NotebookPDFResult(file=$file, pageCount=$pageCount)"
}
