/*
 * Runs one export-dialog action on the owner, chosen by kind, reading or changing the owner's
 * state, pagePlan, currentPage, ownedDialog and generationTask. The PreviewState value decides
 * what kind 9 does: it cancels while GENERATING, saves the generated PDF when READY and otherwise
 * starts generation, while kind 4 steps back from READY to SETTINGS or else closes the dialog.
 * ownedDialog holds at most one preview, and a new one is opened only when none is showing. Kinds
 * 0, 2 and 3 and every unlisted kind just refresh progress.
 */
package app.notebook.ui

import android.app.Fragment
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import app.callbacks.CallbackDispatcher

class ExportActionRunner(
    private val owner: NotebookPdfExportDialog,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        val builder = owner
        when (kind) {
            0 -> builder.updateProgress()
            1 -> {
                // Opens a preview of the finished PDF only when the state is READY, output exists
                // and no owned preview is showing, and keeps the new dialog in ownedDialog for
                // that check next time.
                if (builder.state == PreviewState.READY &&
                    builder.ownedDialog?.takeIf { it.isShowing() } == null
                ) {
                    builder.generationTask?.output?.let { file ->
                        builder.ownedDialog = PaperRenderer.showPreviewDialog(
                            context = builder.activity,
                            strings = builder.builder,
                            pdfFile = file.file,
                        )
                    }
                }
            }
            2 -> builder.updateProgress()
            3 -> builder.updateProgress()
            4 -> {
                if (builder.state == PreviewState.READY) {
                    builder.state = PreviewState.SETTINGS
                    builder.refreshDateRange()
                    builder.updateUi()
                } else {
                    builder.dismiss()
                }
            }
            5 -> {
                // Steps one page back, clamped to the plan's range, so with 5 pages, page 0 stays
                // 0; nothing happens while pagePlan is null.
                builder.pagePlan?.let { plan ->
                    builder.currentPage =
                        (builder.currentPage - 1).coerceIn(0, plan.pages.size - 1)
                    builder.updatePages()
                }
            }
            6 -> {
                // Uses the same clamp going forward: with 5 pages, page 4 stays 4.
                builder.pagePlan?.let { plan ->
                    builder.currentPage = (builder.currentPage + 1).coerceIn(
                        0,
                        plan.pages.size - 1,
                    )
                    builder.updatePages()
                }
            }
            7 -> {
                if (builder.ownedDialog?.takeIf { it.isShowing() } == null) {
                    builder.pagePlan?.let { plan ->
                        val palette = builder.paperPalette
                        // When the keep-paper switch is off, the preview uses the palette's
                        // withWhiteFace variant instead of the paper palette as it is.
                        val keepPaperColor = if (builder.keepPaperSwitch.isChecked) {
                            palette
                        } else {
                            palette.withWhiteFace()
                        }
                        // This preview is drawn from the page plan at the current page, not from a
                        // generated file, so unlike kind 1 it needs no generation output and no
                        // READY state.
                        builder.ownedDialog = PaperRenderer.showPreviewDialog(
                            context = builder.activity,
                            strings = builder.builder,
                            plan = plan,
                            palette = keepPaperColor,
                            pageNumbers = builder.pageNumbersSwitch.isChecked,
                            currentPage = builder.currentPage,
                        )
                    }
                }
            }
            8 -> if (builder.previewReady) builder.resetPreview() else builder.loadPreview()
            9 -> {
                if (builder.state == PreviewState.GENERATING) {
                    builder.generationTask?.cancel()
                } else if (builder.state == PreviewState.READY) {
                    builder.generationTask?.output?.let { file ->
                        val activity = builder.activity
                        val pdfFile = file.file
                        val bookId = builder.book.id
                        // The fragment tag also acts as a guard: commitNow adds the fragment
                        // synchronously, so a second tap finds it and does not add another save
                        // fragment.
                        if (activity.fragmentManager.findFragmentByTag("notebookPDFSave") == null) {
                            val fragment: Fragment = PdfExportFragment()
                            val bundle = Bundle()
                            bundle.putString("file", pdfFile.path)
                            bundle.putString("book", bookId)
                            bundle.putString("locale", (builder.builder.b as PageLayoutOptions).locale)
                            fragment.arguments = bundle
                            activity.fragmentManager.beginTransaction().add(fragment, "notebookPDFSave")
                                .commitNow()
                        }
                    }
                } else if (builder.canGenerate) {
                    if (builder.entries.isEmpty()) {
                        Toast.makeText(
                            builder.activity,
                            builder.builder.A("exportEmpty"),
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        (builder.builder.b as PageLayoutOptions).beforeExport
                            ?.invoke(
                                builder.activity,
                                CallbackDispatcher(14, builder),
                            )
                            ?: builder.startGeneration(null)
                    }
                }
            }
            10 -> {
                builder.generationTask?.output?.let { file ->
                    val activity = builder.activity
                    val pdfFile = file.file
                    // The file name becomes the single path segment under an authority made from
                    // the package name, so book.pdf is shared as a content URI ending in
                    // /book.pdf.
                    val uri = Uri.Builder().scheme("content")
                        .authority(activity.packageName + ".obtafen.exports").appendPath(pdfFile.name)
                        .build()
                    val intent = Intent("android.intent.action.SEND").setType("application/pdf")
                        .putExtra("android.intent.extra.STREAM", uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // Setting the URI as clip data as well lets the read-permission flag reach the
                    // app picked in the chooser, not only the chooser itself.
                    intent.clipData = ClipData.newRawUri(pdfFile.name, uri)
                    activity.startActivity(Intent.createChooser(intent, builder.builder.A("pdfShare")))
                }
            }
            else -> {
                builder.updateProgress()
            }
        }
    }
}
