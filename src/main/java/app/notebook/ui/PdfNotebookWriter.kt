/*
 * Builds one PDF incrementally. Pages are drawn into an Android PdfDocument, and each batch is
 * written to a temporary chunk, reparsed with PDFBox and appended to the output, with object
 * numbers continuing from earlier batches. All pages are re-parented to one shared Pages object
 * numbered 2. finish writes the Catalog, that Pages node and a cross-reference stream built from
 * the recorded offsets. close deletes the scratch directory, and it also deletes the output unless
 * finish completed.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import app.dialog.StatelessActionDispatcher
import app.notebook.ui.CountingFileOutputStream as PdfStreamWriter
import notebook.ElementList
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.IdentityHashMap
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.text.Regex
import kotlinx.coroutines.ensureActive

/**
 * 将导出页按最多 64 页或 16 MiB 分批追加到同一份文档尾部，批次之间保持顺序。
 */
class PdfNotebookWriter(
    context: Context,
    private val outputFile: File,
    private val palette: PaperPalette,
    private val options: MediaCache,
    private val cancellation: CoroutineContext,
    private val compact: Boolean,
) : AutoCloseable {
    /**
     * Each writer gets its own uniquely named scratch directory, and construction fails if that
     * directory cannot be created.
     */
    private val workDir = File(
        ExportFileCleaner.exportDir(context),
        "NotebookPDF-${UUID.randomUUID()}",
    ).also { check(it.mkdirs()) }
    /**
     * PDFBox buffers parsed chunks in temp files inside that directory, so deleting the directory
     * on close removes them too.
     */
    private val writeOptions =
        com.tom_roush.pdfbox.io.MemoryUsageSetting.setupTempFileOnly().setTempDir(workDir)
    private val writer: PdfStreamWriter?
    private var nextObjectNumber = 2L
    /**
     * Indexed by object number: slot 0 is the free-list head, and slots 1 and 2 are filled in
     * finish for the Catalog and Pages objects. A value of -1 marks a number with no object.
     */
    private val xrefOffsets = ArrayList<Long>(listOf(-1L, -1L, -1L))
    /**
     * Running page number across all batches, unlike pageCount, which resets after each flush.
     */
    private var pageNumber = 0
    private val pageObjectIds = ArrayList<Long>()
    private var document = PdfDocument()
    private var pageCount = 0
    private val bitmaps = ArrayList<Bitmap>()
    /**
     * Bytes of decoded images held for the current batch; together with pageCount it decides when
     * to flush.
     */
    private var pendingBytes = 0L
    /**
     * Set only at the very end of finish; close deletes the output file while this is false.
     */
    private var finished = false

    /**
     * If setup fails after the stream is opened, the stream, the document and the scratch
     * directory are released before the error is rethrown.
     */
    init {
        var created: PdfStreamWriter? = null
        try {
            com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(context.applicationContext)
            created = PdfStreamWriter(cancellation, outputFile)
            // ISO-8859-1 maps each character to exactly one byte, so the header bytes are written
            // exactly as given.
            created.write("%PDF-1.7\n%âãÏÓ\n".toByteArray(com.tom_roush.pdfbox.util.Charsets.ISO_8859_1))
        } catch (t: Throwable) {
            try {
                created?.close()
            } finally {
                document.close()
                workDir.deleteRecursively()
            }
            throw t
        }
        writer = created
    }

    fun addPage(page: ElementList) {
        cancellation.ensureActive()
        // Checked before a page is started, so the 65th page first flushes the 64 already
        // buffered. The byte limit is 16 * 1024 * 1024 = 16,777,216.
        if (pageCount >= 64 || pendingBytes >= 16 * 1024 * 1024L) {
            flush()
        }
        val pageWidth = 420
        val pageHeight = 595
        val bitmap = document.startPage(
            PdfDocument.PageInfo.Builder(
                pageWidth,
                pageHeight,
                ++pageNumber,
            ).create(),
        )
        try {
            val canvas = bitmap.canvas
            // 画布按固定系数微调缩放。
            canvas.scale(1.0011262f, 0.99953705f)
            PageRenderer.drawPage(
                page,
                canvas,
                palette,
                drawSpacer = false,
                imageProvider = { path ->
                    // A side other than the reader's 1600 decodes a fresh bitmap that the cache does not share, so this writer may recycle it.
                    options.loadBitmap(1200, path)?.also { image ->
                        bitmaps += image
                        // For example, five images with a byteCount of 4,000,000 each total
                        // 20,000,000, which passes the limit and forces a flush before the next
                        // page.
                        pendingBytes += image.byteCount
                    }
                },
                null,
                null,
                compactRuns = compact,
                pageNumber = pageNumber,
                StatelessActionDispatcher(19),
            )
        } finally {
            // finishPage runs even when drawing throws, so the document is never left with an open
            // page.
            document.finishPage(bitmap)
        }
        pageCount++
    }

    fun finish() {
        flush()
        cancellation.ensureActive()
        // An export with no pages at all is rejected before any global object is written.
        if (pageNumber <= 0) throw IllegalStateException("export-empty")
        val writer = requireNotNull(writer)
        // 全局 Catalog、Pages 与交叉引用流在最后只写一次。
        xrefOffsets[1] = writer.position
        writer.write("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n")
        xrefOffsets[2] = writer.position
        // Count is the global pageNumber, and Kids keeps the order in which batches were flushed.
        writer.write("2 0 obj\n<< /Type /Pages /Count $pageNumber /Kids [")
        for (pageId in pageObjectIds) writer.write("$pageId 0 R ")
        writer.write("] >>\nendobj\n")
        // The xref stream's own number is the stored counter plus one, and the counter is advanced
        // to that number.
        val rootXref = nextObjectNumber + 1
        nextObjectNumber = rootXref
        val rootXrefOffset = writer.position
        while (xrefOffsets.size <= rootXref.toInt()) xrefOffsets.add(-1L)
        xrefOffsets[rootXref.toInt()] = rootXrefOffset
        writer.write(
            buildString {
                append("$rootXref 0 obj\n")
                // W [1 8 2] gives each entry a 1-byte type, an 8-byte offset and a 2-byte
                // generation, so Length is 11 bytes per entry; for example, 10 entries give 110
                // bytes.
                append("<< /Type /XRef /Size ${xrefOffsets.size} ")
                append("/Root 1 0 R /W [1 8 2] ")
                append("/Length ${xrefOffsets.size * 11L} >>\nstream\n")
            },
        )
        val field = ByteArray(11)
        for ((index, offset) in xrefOffsets.withIndex()) {
            java.util.Arrays.fill(field, 0, field.size, 0)
            // Type 1 marks an object in use at the given offset; type 0 with all-zero bytes marks
            // a free number, which covers every slot still at -1.
            field[0] = if (offset >= 0) 1 else 0
            if (offset >= 0) {
                for (byteIndex in 0 until 8) {
                    // Big-endian: an offset of 0x1234 leaves bytes 1 to 6 zero, sets byte 7 to
                    // 0x12 and sets byte 8 to 0x34.
                    field[1 + byteIndex] = (offset ushr (8 * (7 - byteIndex))).toByte()
                }
            }
            // Object 0 gets generation 65535, the value the PDF format uses for the head of the
            // free list.
            if (index == 0) {
                field[9] = 0xff.toByte()
                field[10] = 0xff.toByte()
            }
            writer.write(field)
        }
        // startxref points readers at the xref stream object, whose Root entry names the Catalog.
        writer.write("\nendstream\nendobj\nstartxref\n$rootXrefOffset\n%%EOF\n")
        writer.flush()
        cancellation.ensureActive()
        finished = true
    }

    /**
     * Each release step sits in a finally block, so one failing close still lets the later cleanup
     * run.
     */
    override fun close() {
        try {
            document.close()
        } finally {
            for (bitmap in bitmaps) bitmap.recycle()
            bitmaps.clear()
            try {
                writer?.close()
            } finally {
                workDir.deleteRecursively()
                if (!finished) outputFile.delete()
            }
        }
    }

    fun flush() {
        if (pageCount == 0) return
        cancellation.ensureActive()
        val chunk = File(workDir, "chunk.pdf")
        FileOutputStream(chunk).use(document::writeTo)
        document.close()
        // Image bitmaps are recycled only after the batch has been serialized and the document
        // closed.
        for (bitmap in bitmaps) bitmap.recycle()
        bitmaps.clear()
        pendingBytes = 0L
        val parsed = com.tom_roush.pdfbox.pdmodel.PDDocument.load(chunk, writeOptions)
        parsed.use {
            val pages = parsed.pages.toMutableList()
            val pagesParent = com.tom_roush.pdfbox.cos.COSDictionary()
            // Uses identity, so a stream shared by several fonts or pages counts once regardless
            // of equals.
            val reachable = Collections.newSetFromMap(IdentityHashMap<com.tom_roush.pdfbox.cos.COSStream, Boolean>())
            for (page in pages) {
                cancellation.ensureActive()
                // 按需改写字体资源中引用的映射流，每个流只处理一次。
                for (fontName in page.resources.fontNames) {
                    val fonts = page.resources.cosObject.getDictionaryObject(com.tom_roush.pdfbox.cos.COSName.FONT) as? com.tom_roush.pdfbox.cos.COSDictionary ?: continue
                    val font = fonts.getDictionaryObject(fontName) as? com.tom_roush.pdfbox.cos.COSDictionary ?: continue
                    val mapping = font.getDictionaryObject(com.tom_roush.pdfbox.cos.COSName.TO_UNICODE) as? com.tom_roush.pdfbox.cos.COSStream
                    if (mapping != null && reachable.add(mapping)) {
                        val charset = com.tom_roush.pdfbox.util.Charsets.ISO_8859_1
                        val text = mapping.createInputStream().use { String(it.readBytes(), charset) }
                        val updated = if (!text.contains("2F", ignoreCase = true)) {
                            text
                        } else {
                            val chars = Regex("(?s)([0-9]+) beginbfchar(.*?)endbfchar")
                                .replace(text) { StatelessActionDispatcher(22).invoke(it) as CharSequence }
                            Regex("(?s)([0-9]+) beginbfrange(.*?)endbfrange").replace(chars) { StatelessActionDispatcher(23).invoke(it) as CharSequence }
                        }
                        // The stream is rewritten, Flate-compressed, only when a regex pass
                        // changed its text.
                        if (updated != text) {
                            mapping.createOutputStream(com.tom_roush.pdfbox.cos.COSName.FLATE_DECODE).use { it.write(updated.toByteArray(charset)) }
                        }
                    }
                }
                // PDFBox resolves resources, the media box, the crop box and rotation through
                // parent nodes. Copying them into the page dictionary keeps them when the parent
                // is replaced below.
                val resources = page.resources
                page.setResources(resources)
                val dictionary = page.cosObject
                if (resources != null) {
                    dictionary.setItem(com.tom_roush.pdfbox.cos.COSName.RESOURCES, resources)
                } else {
                    dictionary.removeItem(com.tom_roush.pdfbox.cos.COSName.RESOURCES)
                }
                val mediaBox = page.mediaBox
                page.setMediaBox(mediaBox)
                if (mediaBox == null) {
                    dictionary.removeItem(com.tom_roush.pdfbox.cos.COSName.MEDIA_BOX)
                } else {
                    dictionary.setItem(com.tom_roush.pdfbox.cos.COSName.MEDIA_BOX, mediaBox)
                }
                val cropBox = page.cropBox
                if (cropBox == null) {
                    dictionary.removeItem(com.tom_roush.pdfbox.cos.COSName.CROP_BOX)
                } else {
                    dictionary.setItem(com.tom_roush.pdfbox.cos.COSName.CROP_BOX, cropBox.cosArray)
                }
                dictionary.setInt(com.tom_roush.pdfbox.cos.COSName.ROTATE, page.rotation)
                // 页面改挂到对象 2 的全局 Pages 节点下。
                dictionary.setItem(com.tom_roush.pdfbox.cos.COSName.PARENT, pagesParent)
            }
            val writer = requireNotNull(writer)
            // Chunk offsets are counted from this point, so adding base turns them into offsets in
            // the output file.
            val base = writer.position
            val objectWriter = ChunkObjectWriter(ChunkOutputStream(writer, 0))
            val objectKeys = objectWriter.objectKeys
            objectWriter.use {
                // 本批对象接在已有对象编号之后写入输出，并记录交叉引用偏移。
                objectWriter.number = nextObjectNumber
                // The shared parent is keyed as object 2, so each page's Parent is written as a
                // reference to the Pages node that finish emits.
                objectKeys.put(pagesParent, com.tom_roush.pdfbox.cos.COSObjectKey(2L, 0))
                objectWriter.writeBody(parsed.document)
                for (entry in objectWriter.xrefEntries) {
                    val number = entry.key.number.toInt()
                    while (xrefOffsets.size <= number) xrefOffsets.add(-1L)
                    xrefOffsets[number] = entry.offset + base
                }
                for (page in pages) {
                    pageObjectIds.add(requireNotNull(objectKeys[page.cosObject]).number)
                }
                nextObjectNumber = objectWriter.number
            }
        }
        check(chunk.delete())
        // The old document was closed above, so a fresh one starts the next batch, with pageCount
        // reset.
        document = PdfDocument()
        pageCount = 0
    }
}
