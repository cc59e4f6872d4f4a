/*
 * Returns whatever PaperRenderer.getPdfTaskFile gives for the stored context and string, after
 * first reading PdfExportTask.DEFAULT_EXECUTOR.
 */
package app.notebook.ui

import android.content.Context

class ConfigLoadCoroutine(private val context: Context, private val s: String) {
    fun execute(): Any {
        PdfExportTask.DEFAULT_EXECUTOR
        return PaperRenderer.getPdfTaskFile(context, s)
    }
}
