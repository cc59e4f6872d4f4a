package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import notebook.ElementList
import notebook.MediaJsonReader

/** Where the next byte written to this stream lands in the output file. */
internal val CountingFileOutputStream.position: Long get() = bytesWritten

/** Writes [text] (PDF syntax, plain ASCII). */
internal fun CountingFileOutputStream.write(text: String) = writeString(text)

/**
 * Draws one notebook page for the PDF export (PdfNotebookWriter): the A5 page drawing with the
 * images from [imageProvider] (by media id), [fallback] consulted for an id it has no image for,
 * the page number [pageNumber] unless [compactRuns] (pages without numbers), and [drawSpacer]
 * drawing the page faded, as a spacer page.
 */
fun PageRenderer.Companion.drawPage(
    page: ElementList,
    canvas: Canvas,
    palette: PaperPalette,
    drawSpacer: Boolean,
    imageProvider: (String) -> Bitmap?,
    movingMedia: ((MediaJsonReader, Canvas) -> Unit)?,
    fillingMediaIDs: Set<String>?,
    compactRuns: Boolean,
    pageNumber: Int,
    fallback: (Any?) -> Any?,
) = A5PageRenderer.drawPage(
    page,
    canvas,
    palette,
    fading = drawSpacer,
    movingMedia = movingMedia,
    fillingMediaIDs = fillingMediaIDs.orEmpty(),
    drawPageNumber = !compactRuns,
    pageNumber = pageNumber,
    mediaSource = { id -> imageProvider(id) ?: fallback(id) as? Bitmap },
)
