/*
 * A fragment with no UI that asks the system document picker for a PDF destination, then starts a
 * PdfExportTask writing to the chosen location. It uses the "file", "book" and "locale" arguments
 * and removes itself once a result arrives. An existing task for the same book lends its listener
 * to the new task.
 */
package app.notebook.ui

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import androidx.work.impl.model.l_2
import java.io.File

class PdfExportFragment() : Fragment() {

    override fun onActivityResult(code: Int, res: Int, data: Intent?) {
        super.onActivityResult(code, res, data)
        val ctx = activity ?: return
        val context = ctx.applicationContext ?: return
        val outFile = File(arguments.getString("file"))
        val progress = PdfExportTask.DEFAULT_EXECUTOR
        // Looks up an existing task for this book; a missing argument is looked up as the empty
        // key.
        val info = progress.requirePdfTasks(arguments.getString("book") ?: "")
        val activityOptions = NotebookStyle(context)
        val options = PageLayoutOptions(arguments.getString("locale") ?: "en")
        val pdfStrings = l_2(activityOptions, options)
        val saveUri = data?.data
        // -1 is RESULT_OK; a cancelled picker or a missing URI starts no export.
        if (res == -1 && saveUri != null) {
            val info3 = PdfExportTask(
                arguments.getString("book") ?: outFile.name,
                pdfStrings.A("pdfSaving"),
                pdfStrings.A("saved"),
                pdfStrings.A("exportFailed"),
                pdfStrings.A("exportCancelled"),
                1,
                false,
                FileImportLambda(outFile, context, saveUri, null) as suspend ImportScope.() -> PdfResult
            )
            if (info != null) {
                progress.startPdfTask(info3, info.listener)
            } else {
                progress.startPdfTask(info3, options.headerFactory)
            }
        }
        // The fragment is removed whether or not an export started. commitAllowingStateLoss lets
        // the removal go through even when the result arrives after the activity saved its state.
        val manager = fragmentManager ?: return
        val removeTx = manager.beginTransaction()?.remove(this@PdfExportFragment) ?: return
        removeTx.commitAllowingStateLoss()
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // Only on first creation, so a recreated fragment does not open the picker a second time.
        if (state == null) {
            val intent = Intent("android.intent.action.CREATE_DOCUMENT")
                .setType("application/pdf")
                .addCategory("android.intent.category.OPENABLE")
                .putExtra("android.intent.extra.TITLE", File(arguments.getString("file")).name)
            startActivityForResult(intent, 1)
        }
    }
}
