package app.notebook.ui

import com.tom_roush.pdfbox.cos.COSDocument
import com.tom_roush.pdfbox.pdfwriter.COSWriter
import com.tom_roush.pdfbox.pdfwriter.COSWriterXRefEntry
import java.io.FilterOutputStream
import java.io.OutputStream

/**
 * Appends the objects of one chunk PDF (a PDFBox document) to a PDF being written piece by piece
 * (PdfNotebookWriter, StreamingPdfExport): the writer's object numbering starts at [number], the
 * objects go out through [writeBody], and [xrefEntries] then holds each written object's offset
 * relative to the start of this writer's output.
 */
class ChunkObjectWriter(output: OutputStream) : COSWriter(output) {
    /** The last object number handed out; the next object written gets the one after it. */
    var number: Long
        @JvmName("getChunkNumber") get() = getNumber()
        @JvmName("setChunkNumber") set(value) = setNumber(value)

    /** The cross-reference entries of the objects written so far. */
    val xrefEntries: List<COSWriterXRefEntry> get() = getXRefEntries()

    /** Writes every object of [document] (no header, cross-reference table or trailer). */
    fun writeBody(document: COSDocument) = doWriteBody(document)
}

/**
 * Hands a chunk's bytes on to the output file's stream and leaves that stream open when the chunk
 * writer closes, so later chunks and the trailer still go to it. The tag names the writer it was
 * made for (0: PdfNotebookWriter, 1: StreamingPdfExport); both forward the same way.
 */
class ChunkOutputStream(private val target: OutputStream, val tag: Int) : FilterOutputStream(target) {
    override fun write(b: ByteArray, off: Int, len: Int) = target.write(b, off, len)

    override fun close() = target.flush()
}
