package com.lp.diary.time.lock

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The host's PDF writer behind PdfDocument (the platform's native PDF backend), which Robolectric's
 * legacy graphics leave out: there the document never opens (startPage throws "document is
 * closed") and writeTo writes nothing. Here a document and its page canvases open, and writeTo
 * writes a PDF with one page of each finished page's size; what was drawn doesn't show, as
 * nothing drawn does under legacy graphics.
 */
@Implements(PdfDocument::class)
class HostPdfDocument {
    @RealObject
    private lateinit var document: PdfDocument

    @Implementation
    protected fun nativeCreateDocument(): Long = 1

    @Implementation
    protected fun nativeFinishPage(document: Long) {}

    @Implementation
    protected fun nativeClose(document: Long) {}

    @Implementation
    protected fun nativeWriteTo(native: Long, out: OutputStream, chunk: ByteArray) {
        PDDocument().use { pdf ->
            // each page with its resources dictionary, as the platform writes it
            document.pages.forEach { pdf.addPage(PDPage(PDRectangle(it.pageWidth.toFloat(), it.pageHeight.toFloat())).apply { resources = PDResources() }) }
            pdf.save(out)
        }
    }

    companion object {
        @JvmStatic
        @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long =
            // a page canvas as legacy graphics makes a canvas (one with no bitmap), so it can be drawn on and released
            ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
    }
}
