/*
 * The constructor opens the output file and writes the header. Pages are then drawn into
 * pdfDocument, bitmaps are counted and cleanup actions are deferred through runAfterPage. flush()
 * serialises the current chunk and reloads it with PDFBox. It then rewrites the fonts' ToUnicode
 * maps and page text and appends the objects, recording their offsets in xrefOffsets and each
 * page's object number. finish() may run only with no page open; it fills the reserved objects 1
 * and 2. close() must always follow and deletes the output unless finish() completed.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import app.notebook.ui.CMapEntryTransform
import app.notebook.ui.IntConsumerAdapter as CodePointConsumer
import app.notebook.ui.ChunkOutputStream as PassThroughOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.IdentityHashMap
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.CancellationException

// Writes a PDF in chunks: the pages of each chunk are drawn into a PdfDocument, reloaded from a
// temporary file and their objects appended to the output file. finish() then writes the catalog,
// the page tree and an xref stream.
class StreamingPdfExport(
    context: Context,
    val outputFile: File,
    val isCancelled: () -> Boolean,
    val onChunkWritten: ((File) -> Unit)?,
) : AutoCloseable {
    /**
     * Each export gets its own directory, and check(mkdirs()) throws IllegalStateException when it
     * cannot be created.
     */
    val workDir = File(ExportFileCleaner.workDir(context), "StreamingPDF-${UUID.randomUUID()}")
        .apply { check(mkdirs()) }
    /**
     * PDFBox buffers reloaded chunks in temp files inside workDir, so they are deleted along with
     * it.
     */
    val streamConfig = com.tom_roush.pdfbox.io.MemoryUsageSetting.setupTempFileOnly().setTempDir(workDir)
    var writer: CountingFileOutputStream? = null
        private set
    /**
     * Replaced by a fresh document after each flush, because the old one is closed once written.
     */
    var pdfDocument = PdfDocument()
    /**
     * Pages in the current chunk; flush() does nothing at zero and resets it after writing.
     */
    var pendingPages = 0
    // Text of each page in the current chunk, written into the page when the chunk is flushed.
    val pageTexts = ArrayList<StringBuilder>()
    /**
     * Code points of the page text, passed to CMapEntryTransform while fonts are rewritten and
     * cleared after each chunk.
     */
    @JvmField val cmapSources = LinkedHashSet<Int>()
    // Byte offset of each object number in the output file; -1 marks a free entry.
    val xrefOffsets = arrayListOf(-1L, -1L, -1L)
    /**
     * Handed to ChunkObjectWriter as the starting number for each chunk and read back afterwards;
     * finish() numbers the xref stream one above it.
     */
    var nextObjectNumber = 2L
    /**
     * Object numbers of all written pages in output order, which finish() lists as the page tree's
     * /Kids.
     */
    val pageObjectIds = ArrayList<Long>()
    /**
     * finish() requires this to be positive, and flush() hands the chunk file to onChunkWritten
     * only when it equals 1.
     */
    var pageCount = 0
    var bitmapBytes = 0L
    var openPage: PdfDocument.Page? = null
    /**
     * Identity set, so the same Bitmap object is counted once however often it is tracked.
     */
    val trackedBitmaps: MutableSet<Bitmap> = Collections.newSetFromMap(IdentityHashMap())
    val pendingActions = ArrayList<() -> Unit>()
    /**
     * Set only as the last step of finish(); close() keeps the output file only when it is true.
     */
    var finished = false
    /**
     * Every code point goes to the consumer even when no page text builder exists, in which case
     * the text itself is dropped.
     */
    fun appendPageText(text: CharSequence) {
        text.toString().codePoints().forEach(CodePointConsumer(0, this))
        pageTexts.lastOrNull()?.append(text)
    }

    init {
        try {
            com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(context.applicationContext)
            // Writes call checkCancellation, so a cancelled export stops while bytes are being
            // written.
            writer = CountingFileOutputStream(outputFile, ::checkCancellation)
            // Header followed by a comment line of high bytes that marks the file as binary.
            writer!!.write("%PDF-1.7\n%\u00E2\u00E3\u00CF\u00D3\n".toByteArray(Charsets.ISO_8859_1))
        } catch (error: Throwable) {
            // Any failure during setup closes what was opened, removes the work directory and the
            // partial output, then rethrows.
            try {
                writer?.close()
            } finally {
                pdfDocument.close()
                workDir.deleteRecursively()
                if (outputFile.isFile) outputFile.delete()
            }
            throw error
        }
    }

    // Runs the action now, or once the pending chunk has been flushed or the export closed.
    fun runAfterPage(action: () -> Unit) {
        // Runs at once only when no pages are pending and no page is open; otherwise
        // releasePageResources runs it later.
        if (pendingPages == 0 && openPage == null) {
            action()
        } else {
            pendingActions += action
        }
    }

    // Releases the page document, the deferred actions, the writer and the work directory; the
    // output file is deleted unless finish() completed.
    override fun close() {
        // The nested finally blocks run every cleanup step even when an earlier one throws.
        try {
            // A page still open must be finished before its document can be closed.
            openPage?.let { pdfDocument.finishPage(it) }
            openPage = null
            pdfDocument.close()
        } finally {
            try {
                // Runs any actions still deferred, so actions queued through runAfterPage also run
                // when the export is abandoned.
                releasePageResources()
            } finally {
                try {
                    writer?.close()
                } finally {
                    workDir.deleteRecursively()
                    if (!finished) outputFile.delete()
                }
            }
        }
    }

    fun checkCancellation() {
        if (isCancelled()) throw CancellationException("pdf-export-cancelled")
    }

    // Counts each live bitmap once toward the memory held by the current chunk.
    fun trackBitmap(bitmap: Bitmap) {
        // Recycled bitmaps and bitmaps already tracked add nothing.
        if (bitmap.isRecycled || !trackedBitmaps.add(bitmap)) return
        bitmapBytes += bitmap.allocationByteCount
    }

    fun flush() {
        if (pendingPages == 0) return
        checkCancellation()
        // Every chunk reuses this name; the file is deleted before flush() returns.
        val chunkFile = File(workDir, "chunk.pdf")
        FileOutputStream(chunkFile).use(pdfDocument::writeTo)
        // The chunk is already on disk, so the document can be closed and the deferred actions run
        // before PDFBox reloads it.
        pdfDocument.close()
        releasePageResources()
        com.tom_roush.pdfbox.pdmodel.PDDocument.load(chunkFile, streamConfig).use { chunkPdf ->
            val pages = chunkPdf.pages.toList()
            val pagesNode = com.tom_roush.pdfbox.cos.COSDictionary()
            // These identity sets span all pages of the chunk, so shared fonts and resource
            // dictionaries are rewritten only once.
            val fonts = Collections.newSetFromMap<com.tom_roush.pdfbox.cos.COSStream>(IdentityHashMap())
            val fontResources = Collections.newSetFromMap<com.tom_roush.pdfbox.cos.COSDictionary>(IdentityHashMap())
            pages.forEachIndexed { index, page ->
                checkCancellation()
                val pageDict = page.resources
                rewriteFontCMaps(fontResources, fonts, this@StreamingPdfExport, pageDict)
                // pageTexts must hold one builder per page of the chunk, in the same order as the
                // pages.
                com.google.android.gms.internal.auth.m_2.writeToUnicodeCMap(page, pageTexts[index].toString())
                com.google.android.gms.internal.auth.ResourceUtils.drawPdfText(chunkPdf, page, pageTexts[index].toString())
                // Write the page's attributes back into its dictionary and hang it under the
                // shared page tree node.
                val resources = page.resources
                page.resources = resources
                val dict = page.cosObject
                if (resources != null) dict.setItem(com.tom_roush.pdfbox.cos.COSName.RESOURCES, resources) else dict.removeItem(com.tom_roush.pdfbox.cos.COSName.RESOURCES)
                val mediaBox = page.mediaBox
                page.mediaBox = mediaBox
                if (mediaBox == null) dict.removeItem(com.tom_roush.pdfbox.cos.COSName.MEDIA_BOX) else dict.setItem(com.tom_roush.pdfbox.cos.COSName.MEDIA_BOX, mediaBox)
                val cropBox = page.cropBox
                if (cropBox == null) dict.removeItem(com.tom_roush.pdfbox.cos.COSName.CROP_BOX) else dict.setItem(com.tom_roush.pdfbox.cos.COSName.CROP_BOX, cropBox.cosArray)
                val rotation = page.rotation
                dict.setInt(com.tom_roush.pdfbox.cos.COSName.ROTATE, rotation)
                // Every page points to pagesNode, which the object writer numbers 2, matching the
                // page tree that finish() writes.
                dict.setItem(com.tom_roush.pdfbox.cos.COSName.PARENT, pagesNode)
            }
            val mergeWriter = writer ?: throw IllegalArgumentException("Required value was null.")
            // Entry offsets are relative to the chunk's own stream. If 1500 bytes are already
            // written and an object sits at 40, its file offset is 1540.
            val objectsOffset = mergeWriter.bytesWritten
            // Append the chunk's objects to the output, numbered after those already written, with
            // the page tree node mapped to object 2.
            ChunkObjectWriter(PassThroughOutputStream(mergeWriter, 1)).use { objectWriter ->
                val objectKeys = objectWriter.objectKeys
                objectWriter.number = nextObjectNumber
                objectKeys[pagesNode] = com.tom_roush.pdfbox.cos.COSObjectKey(2L, 0)
                objectWriter.writeBody(chunkPdf.document)
                for (entry in objectWriter.xrefEntries) {
                    // The list grows with free entries until the index fits. With size 3 and index
                    // 5, three -1 entries are added and indexes 3 and 4 stay free.
                    val index = entry.key.number.toInt()
                    while (true) {
                        if (xrefOffsets.size > index) {
                            xrefOffsets[index] = entry.offset + objectsOffset
                            break
                        }
                        xrefOffsets += -1L
                    }
                }
                pages.forEach { page ->
                    val mapping = objectKeys[page.cosObject] ?: throw IllegalArgumentException("Required value was null.")
                    pageObjectIds += mapping.number
                }
                nextObjectNumber = objectWriter.number
            }
        }
        // Only the chunk holding the export's first and only page so far is reported, before the
        // file is deleted.
        if (pageCount == 1) onChunkWritten?.invoke(chunkFile)
        check(chunkFile.delete())
        // The state is reset so the next page starts a new chunk.
        pdfDocument = PdfDocument()
        pendingPages = 0
        cmapSources.clear()
        pageTexts.clear()
    }

    // Runs the actions deferred while the chunk was pending.
    fun releasePageResources() {
        trackedBitmaps.clear()
        bitmapBytes = 0L
        // Runs a copy of the list, so actions queued while these run stay pending for the next
        // release.
        val actions = pendingActions.toList()
        pendingActions.clear()
        for (action in actions) {
            action()
        }
    }

    fun finish() {
        // All pages must be closed; the last chunk is flushed and at least one page must exist.
        check(openPage == null) { "pdf-page-still-open" }
        flush()
        checkCancellation()
        check(pageCount > 0) { "export-empty" }
        val finalWriter = writer ?: throw IllegalArgumentException("Required value was null.")
        val xref = xrefOffsets
        // The catalog and page tree are written last, because only now are all page object numbers
        // known.
        xref[1] = finalWriter.bytesWritten
        finalWriter.writeString("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n")
        xref[2] = finalWriter.bytesWritten
        finalWriter.writeString("2 0 obj\n<< /Type /Pages /Count $pageCount /Kids [")
        pageObjectIds.forEach { finalWriter.writeString("$it 0 R ") }
        finalWriter.writeString("] >>\nendobj\n")
        // The xref stream takes the next number after the last chunk object.
        val xrefStreamNumber = nextObjectNumber + 1L
        nextObjectNumber = xrefStreamNumber
        val xrefOffset = finalWriter.bytesWritten
        while (xref.size <= xrefStreamNumber.toInt()) xref += -1L
        xref[xrefStreamNumber.toInt()] = xrefOffset
        finalWriter.writeString(
            "$xrefStreamNumber 0 obj\n" +
                "<< /Type /XRef /Size ${xref.size} /Root 1 0 R /W [1 8 2] /Length ${xref.size * 11L} >>\n" +
                "stream\n"
        )
        // Each entry: 1 type byte, 8 offset bytes, 2 generation bytes.
        val entry = ByteArray(11)
        xref.forEachIndexed { number, offset ->
            entry.fill(0, 0, 11)
            // Type 1 marks an object in use at the given offset, and type 0 a free entry whose
            // offset bytes stay zero.
            entry[0] = (if (offset >= 0L) 1 else 0).toByte()
            if (offset >= 0L) {
                for (byteIndex in 0 until 8) {
                    // The offset is stored big-endian: offset 0x1234 puts 0x12 in entry[7] and
                    // 0x34 in entry[8], leaving the generation bytes at zero.
                    entry[byteIndex + 1] = (offset ushr (56 - byteIndex * 8)).toByte()
                }
            }
            // Object 0 heads the free list with generation 65535.
            if (number == 0) {
                entry[9] = -1
                entry[10] = -1
            }
            finalWriter.write(entry)
        }
        finalWriter.writeString("\nendstream\nendobj\nstartxref\n$xrefOffset\n%%EOF\n")
        finalWriter.flush()
        // A cancel arriving during the final writes leaves finished false, so close() deletes the
        // output.
        checkCancellation()
        finished = true
    }

    companion object {
        // Rewrites the ToUnicode maps of the fonts in these resources and, recursively, in the
        // resources of their form XObjects, visiting each dictionary and stream once.
        @JvmStatic
        fun rewriteFontCMaps(
            resources: MutableSet<com.tom_roush.pdfbox.cos.COSDictionary>,
            cmaps: MutableSet<com.tom_roush.pdfbox.cos.COSStream>,
            export: StreamingPdfExport,
            dict: com.tom_roush.pdfbox.pdmodel.PDResources,
        ) {
            val ref = dict.cosObject
            // Each resources dictionary is handled once, which also stops forms that refer back to
            // each other from looping.
            if (!resources.add(ref)) return
            for (name in dict.fontNames) {
                val stream = dict.getFont(name).cosObject.getDictionaryObject(com.tom_roush.pdfbox.cos.COSName.TO_UNICODE) as? com.tom_roush.pdfbox.cos.COSStream
                // Fonts without a ToUnicode stream, or whose stream was already handled, are
                // skipped.
                if (stream == null || !cmaps.add(stream)) continue
                val cmap = stream.createInputStream().use { String(it.readBytes(), Charsets.UTF_8) }
                val sources = export.cmapSources
                val bfcharRegex = Regex("(?s)([0-9]+) beginbfchar(.*?)endbfchar")
                val bfcharEntryRegex = Regex("(<[0-9A-Fa-f]+>)\\s*<([0-9A-Fa-f]+)>")
                // Three passes go through CMapEntryTransform with cmapSources and modes 0, 1 and
                // 2: single bfchar entries, bfrange entries with a four-digit destination, and
                // bfrange entries with an array destination.
                val withChars = bfcharRegex.replace(cmap, CMapEntryTransform(bfcharEntryRegex, sources, 0))
                val bfrangeRegex = Regex("(?s)([0-9]+) beginbfrange(.*?)endbfrange")
                val bfrangeEntryRegex = Regex("<([0-9A-Fa-f]+)>\\s*<([0-9A-Fa-f]+)>\\s*<([0-9A-Fa-f]{4})>")
                val withRanges = bfrangeRegex.replace(withChars, CMapEntryTransform(bfrangeEntryRegex, sources, 1))
                val bfrangeArrayRegex = Regex("(?s)(<[0-9A-Fa-f]+>\\s*<[0-9A-Fa-f]+>\\s*\\[)(.*?)(])")
                val rewritten = bfrangeRegex.replace(withRanges, CMapEntryTransform(bfrangeArrayRegex, sources, 2))
                // An unchanged map is left alone; a changed one is written back Flate-compressed.
                if (rewritten == cmap) continue
                stream.createOutputStream(com.tom_roush.pdfbox.cos.COSName.FLATE_DECODE).use { it.write(rewritten.toByteArray(Charsets.UTF_8)) }
            }
            for (name in dict.xObjectNames) {
                val xObjectKey = com.tom_roush.pdfbox.cos.COSName.XOBJECT
                // The indirect reference is the cache key, so direct XObjects are never cached.
                val indirect = ref.getCOSDictionary(xObjectKey)?.getItem(name) as? com.tom_roush.pdfbox.cos.COSObject
                val cache = dict.resourceCache
                var xObject: com.tom_roush.pdfbox.pdmodel.graphics.PDXObject? = null
                // Looks the XObject up in the resource cache, creating and caching it when missing.
                run resolve@{
                    if (cache != null && indirect != null) {
                        @Suppress("UNCHECKED_CAST")
                        val cached = cache.getXObject(indirect)
                        xObject = cached
                        if (xObject != null) return@resolve
                    }
                    val base = ref.getCOSDictionary(xObjectKey)?.getDictionaryObject(name)
                    xObject = when {
                        base == null -> null
                        // An indirect entry is dereferenced before the XObject is created.
                        base is com.tom_roush.pdfbox.cos.COSObject -> com.tom_roush.pdfbox.pdmodel.graphics.PDXObject.createXObject(base.`object`, dict)
                        else -> com.tom_roush.pdfbox.pdmodel.graphics.PDXObject.createXObject(base, dict)
                    }
                    if (cache != null && indirect != null) {
                        val created = xObject
                        // Images whose colour space is defined in these resources are not cached.
                        if (created is com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject) {
                            val colorSpaceKey = com.tom_roush.pdfbox.cos.COSName.COLORSPACE
                            val colorSpace = created.cosObject.getDictionaryObject(colorSpaceKey)
                            if (colorSpace is com.tom_roush.pdfbox.cos.COSName) {
                                // An image whose device colour space is overridden by a Default
                                // entry here, or whose colour space name is defined here, is
                                // returned without being cached.
                                if (colorSpace == com.tom_roush.pdfbox.cos.COSName.DEVICECMYK && ref.getCOSDictionary(colorSpaceKey)?.getDictionaryObject(com.tom_roush.pdfbox.cos.COSName.DEFAULT_CMYK) != null) return@resolve
                                if (colorSpace == com.tom_roush.pdfbox.cos.COSName.DEVICERGB && ref.getCOSDictionary(colorSpaceKey)?.getDictionaryObject(com.tom_roush.pdfbox.cos.COSName.DEFAULT_RGB) != null) return@resolve
                                if (colorSpace == com.tom_roush.pdfbox.cos.COSName.DEVICEGRAY && ref.getCOSDictionary(colorSpaceKey)?.getDictionaryObject(com.tom_roush.pdfbox.cos.COSName.DEFAULT_GRAY) != null) return@resolve
                                if (ref.getCOSDictionary(colorSpaceKey)?.getDictionaryObject(colorSpace) != null) return@resolve
                            }
                        }
                        @Suppress("UNCHECKED_CAST")
                        cache.put(indirect, xObject)
                    }
                }
                val form = xObject as? com.tom_roush.pdfbox.pdmodel.graphics.form.PDFormXObject
                if (form != null) {
                    val resourcesKey = com.tom_roush.pdfbox.cos.COSName.RESOURCES
                    val formDict: com.tom_roush.pdfbox.cos.COSDictionary = form.cosObject
                    // A form with its own Resources dictionary is searched with the shared cache.
                    // A Resources key that is not a dictionary gives empty resources, and a form
                    // without the key is not searched.
                    val resourcesDict = formDict.getCOSDictionary(resourcesKey)
                    val formResources =
                        if (resourcesDict != null) {
                            com.tom_roush.pdfbox.pdmodel.PDResources(resourcesDict, cache)
                        } else if (formDict.containsKey(resourcesKey)) {
                            com.tom_roush.pdfbox.pdmodel.PDResources()
                        } else {
                            null
                        }
                    if (formResources != null) {
                        // The recursion shares both visited sets, so fonts reached through several
                        // forms are rewritten once.
                        rewriteFontCMaps(resources, cmaps, export, formResources)
                    }
                }
            }
        }
    }
}
