/*
 * Turns an export file into a PDF preview and shows it in the export dialog. On the IO dispatcher,
 * a .pdf file is used as it is. Any other file is opened as a zip archive, and one PDF entry from
 * it is copied to preview.pdf in the same folder. That entry is named by previewEntry in a sibling
 * result.json, or else it is the first non-directory .pdf entry. Back on the caller's context, the
 * preview is shown only while the dialog is showing and the host activity is resumed and not
 * finishing. Cancellation returns quietly, and any other exception shows an error toast.
 */
package app.dialog2

import androidx.lifecycle.Lifecycle
import androidx.work.impl.model.f
import app.bridge2.MoodDataAccess
import app.notebook.ui.PdfExportDialog
import app.toast.ToastHelper
import com.lp.diary.time.lock.feature.backup.ExportActivity
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import org.json.JSONObject

class ShowExportResultJob(
    private val holder: MoodDataAccess,
    private val file: File,
) {
    suspend fun run() {
        try {
            val previewFile = withContext(Dispatchers.IO) {
                if (file.extension.equals("pdf", ignoreCase = true)) return@withContext file

                // A file with no parent folder throws here, and the outer catch turns that into
                // the error toast.
                val parent =
                    requireNotNull(file.getParentFile())
                {
                    "Required value was null."
                }

                // Reuse a preview extracted earlier, otherwise extract the PDF from the archive
                val targetFile = File(parent, "preview.pdf")
                if (!targetFile.isFile()) {
                    // The copy goes to a partial file that is renamed only when complete, so
                    // preview.pdf exists only when fully written and the reuse check above never
                    // picks up a half-copied file.
                    val partialFile = File(parent, "preview.partial")
                    try {
                        ZipFile(file, null).use { archive ->
                            val entry = runCatching {
                                JSONObject(File(parent, "result.json").readText(Charsets.UTF_8))
                                    .optString("previewEntry")
                            }
                                .getOrNull()
                                ?.takeUnless { it.isBlank() }
                                ?.let { path ->
                                    archive.getFileHeader(path)
                                }
                                ?: archive.fileHeaders.firstOrNull { candidate ->
                                    !candidate.isDirectory &&
                                        candidate.fileName.endsWith(".pdf", true)
                                }
                                ?: throw IllegalStateException("pdf-preview-missing")

                            archive.getInputStream(entry).use { input ->
                                FileOutputStream(partialFile).use { output ->
                                    val buffer = ByteArray(65536)
                                    while (true) {
                                        // Checked once per 64 KiB chunk, so a cancelled job stops
                                        // mid-copy and the finally block below removes the partial
                                        // file.
                                        coroutineContext.ensureActive()
                                        val read = input.read(buffer, 0, buffer.size)
                                        if (read < 0) {
                                            break
                                        }
                                        output.write(buffer, 0, read)
                                    }
                                }
                            }
                        }
                        // Checked once more after the copy, so a cancellation that arrives after
                        // the last read leaves no preview.pdf behind.
                        coroutineContext.ensureActive()
                        // A failed rename throws IllegalStateException, which the outer catch
                        // reports as an error.
                        check(partialFile.renameTo(targetFile))
                    } finally {
                        // This also runs after a successful rename, when the partial name no
                        // longer exists, so in practice it only clears leftovers from failed or
                        // cancelled copies.
                        partialFile.delete()
                    }
                }
                targetFile
            }

            // Checked after the IO work because the dialog may have closed or the activity paused
            // during extraction; the preview is then dropped silently, and preview.pdf stays on
            // disk for the next run.
            if (!(holder.dialog as PdfExportDialog).isShowing() ||
                (holder.host as ExportActivity).isFinishing() ||
                !(holder.host as ExportActivity).lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            ) {
                return
            }

            val dialog = holder.dialog as PdfExportDialog
            // An absent request gives a null paper, which is shown as an empty name.
            val paperName = (holder.source as ExportRequest?)?.paper

            dialog.showPreview(previewFile, paperName ?: "")
        } catch (e: CancellationException) {
            // Cancellation, including the ensureActive checks during the copy, is never reported
            // to the user.
            return
        } catch (e: Exception) {
            // A missing PDF entry (pdf-preview-missing), a failed rename or an unreadable archive
            // all end up here.
            ToastHelper.showError(
                f.k(2131952590),
                false
            )
        }
    }
}
