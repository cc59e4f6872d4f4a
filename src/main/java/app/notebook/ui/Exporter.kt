/*
 * Turns notebook entries into A5 page layouts and draws those pages onto bitmaps. buildLayoutModel
 * measures titles, metadata lines, list markers and body text with StaticLayout through wrapLines.
 * buildDocument sends that model as UTF-8 JSON to NativeLayout and keeps the response text as the
 * document. layoutDocument sends a document back with a validate operation, and assemblePages
 * pairs each page with its entry and the shared MediaCache. drawPage paints a page on a canvas
 * scaled to points, and findPageIndex maps a reading anchor back to a page. Layout values are in
 * micrometres, and drawing works in points.
 */
package app.notebook.ui

import app.common.util.AppContextProvider
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint


import notebook.MediaMetadata
import dev.obtafen.core.NativeLayout
import notebook.NotebookListItem
import dev.obtafen.ui.A5PaperStyle

import notebook.A5LayoutBlock
import notebook.LayoutEntry
import notebook.LayoutInput
import notebook.LayoutSettings
import notebook.MediaJsonReader
import notebook.NotebookDocument
import notebook.NotebookEntry
import notebook.ElementList
import notebook.ReadingAnchor
import notebook.TextLine

import org.json.JSONArray
import org.json.JSONObject

import java.util.Locale

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.withContext

/**
 * Holds no state apart from the lazily created blank page and the fixed A5 sheet geometry of 148
 * by 210 mm.
 */
object A5PageRenderer {
    /** The shared blank page shown when an entry's own page bitmap is unavailable. */
    @JvmField val pageLazy: Lazy<Bitmap> = lazy { createPageBitmap() }
    /**
     * A5 width in points is 148 × 72 / 25.4 ≈ 419.5 pt. The height below works out to about 595.3
     * pt.
     */
    val pageWidthPt = mmToPt(148f)
    val pageHeightPt = mmToPt(210f)
    /**
     * 16 mm ≈ 45.35 pt; wrapLines uses it as the left edge of the text column.
     */
    val marginPt = mmToPt(16f)
    /**
     * 136 mm ≈ 385.5 pt. This is the right edge of the right-aligned page number and also the
     * right limit of the text width in wrapLines.
     */
    val pageNumberX = mmToPt(136f)

    /**
     * Returns a new bitmap on each call, filled with the palette face colour at full alpha.
     */
    fun renderBlankPage(style: A5PaperStyle, palette: PaperPalette): Bitmap {
        val bitmap = createPageBitmap()
        val canvas = createScaledCanvas(bitmap)
        canvas.drawColor(PaperPalette.argbColor(palette.face, 255))
        return bitmap
    }

    /**
     * Draws in point coordinates, so the canvas must already be scaled as createScaledCanvas does.
     * fading draws media at low alpha and skips placeholders. includeInk skips the background,
     * text and page number, and tints media white so only their shapes remain. elements may be a
     * subset of the page's elements.
     */
    fun drawPage(
            page: ElementList,
            canvas: Canvas,
            palette: PaperPalette,
            fading: Boolean = false,
            movingMedia: ((MediaJsonReader, Canvas) -> Unit)? = null,
            fillingMediaIDs: Set<String> = emptySet(),
            elements: List<MediaJsonReader> = page.elements,
            drawBackground: Boolean = true,
            drawPageNumber: Boolean = true,
            pageNumber: Int? = null,
            includeInk: Boolean = false,
            mediaSource: (String) -> Bitmap?
    ) {
        // The background is painted only when neither fading nor includeInk is set, so overlay
        // passes leave what is already on the canvas visible.
        if (drawBackground && !fading && !includeInk) {
            canvas.drawColor(PaperPalette.argbColor(palette.face, 255))
            val body = page.elements.firstOrNull { it.json.optString("role") == "body" }
            body?.json?.optInt("baseline", 38000)
        }
        for (block in elements) {
            val rect = block.rect ?: continue
            // A rect must hold x, y, width and height, or require throws IllegalArgumentException.
            // For example, x = 16000 µm gives 16000 × 72 / 25400 ≈ 45.35 pt, which is the page
            // margin.
            require(rect.size == 4)
            // Layout coordinates are in micrometres; convert them to points.
            val frame =
                    RectF(
                            rect[0] * 72f / 25400f,
                            rect[1] * 72f / 25400f,
                            (rect[0] + rect[2]) * 72f / 25400f,
                            (rect[1] + rect[3]) * 72f / 25400f
                    )
            // The layout is at least as wide as the measured text, so the whole string fits on its
            // first line. The metadata role draws grey, and the title role uses the medium
            // typeface.
            if (block.kind == "text" && !includeInk) {
                val json = block.json
                val text = json.optString("text")
                val paint = createTextPaint(json.optDouble("fontSizePt", 12.0).toFloat(), json.optString("role") == "title")
                if (json.optString("role") == "metadata") {
                    paint.color = Color.rgb(119, 119, 119)
                }
                val width = ceil(max(paint.measureText(text), frame.width())).toInt()
                val layout = createTextLayout(text, paint, width, json.optBoolean("rtl"))
                canvas.save()
                // baseline is read with getInt, so a text element without it throws JSONException.
                // The origin moves to the frame's left edge at that baseline.
                canvas.translate(frame.left, json.getInt("baseline") * 72f / 25400f)
                val lineWidth = layout.getLineWidth(0)
                // Stretch the first line horizontally so it fills the frame width.
                val scaleX = if (lineWidth > 0) frame.width() / lineWidth else 1f
                // A 200 pt line in a 180 pt frame gives scaleX 0.9. A zero-width line keeps a
                // scale of 1, which avoids dividing by zero.
                canvas.scale(scaleX, 1f)
                // Moves back by the line's own left edge and baseline, so the glyph baseline lands
                // on the translated origin even when the line is offset for RTL.
                canvas.translate(-layout.getLineLeft(0), -layout.getLineBaseline(0).toFloat())
                layout.draw(canvas)
                canvas.restore()
            } else if (block.kind == "media") {
                // When a movingMedia callback is given, it draws every media element and
                // mediaSource is never consulted.
                if (movingMedia != null) {
                    movingMedia(block, canvas)
                    continue
                }
                val resourceID = block.resourceId ?: continue
                val bitmap = mediaSource(resourceID)
                // A missing or recycled bitmap gets a light grey placeholder only in the normal
                // pass; fading and ink passes draw nothing for it.
                if (bitmap == null || bitmap.isRecycled) {
                    if (!fading && !includeInk) {
                        canvas.drawRect(frame, android.graphics.Paint().apply { this.color = Color.rgb(240, 240, 240) })
                    }
                    continue
                }
                // An alpha of 46 out of 255 is about 18% opacity.
                val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG or android.graphics.Paint.FILTER_BITMAP_FLAG).apply { alpha = if (fading) 46 else 255 }
                if (includeInk) {
                    paint.colorFilter = PorterDuffColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN)
                }
                val sourceRows = block.sourceRows
                val video = block.media
                // Shows a slice of a taller media: it is scaled to the frame width, shifted up by
                // sourceRows[0] scaled rows, and clipped to the frame. A 1000×3000 media in a 200
                // pt frame is drawn 600 pt tall, and sourceRows[0] = 1500 shifts it up 300 pt.
                if (sourceRows != null && video != null) {
                    val targetHeight = frame.width() * video.height / video.width
                    val sourceHeight = sourceRows[0].toFloat() * frame.width() / video.width
                    canvas.save()
                    canvas.clipRect(frame)
                    canvas.drawBitmap(bitmap, null, RectF(frame.left, frame.top - sourceHeight, frame.right, frame.top - sourceHeight + targetHeight), paint)
                    canvas.restore()
                    continue
                }
                // Media listed in fillingMediaIDs cover the frame and are clipped to it; others
                // fit inside it, and both are centred. A 400×200 bitmap in a 100×100 frame scales
                // by 0.5 to 200×100 when filling, or by 0.25 to 100×50 when fitting.
                val fill = resourceID in fillingMediaIDs
                val scale = if (fill) {
                    max(frame.width() / bitmap.width, frame.height() / bitmap.height)
                } else {
                    min(frame.width() / bitmap.width, frame.height() / bitmap.height)
                }
                val destW = bitmap.width * scale
                val destH = bitmap.height * scale
                canvas.save()
                if (fill) canvas.clipRect(frame)
                canvas.drawBitmap(bitmap, null, RectF(frame.centerX() - destW / 2f, frame.centerY() - destH / 2f, frame.centerX() + destW / 2f, frame.centerY() + destH / 2f), paint)
                canvas.restore()
            }
        }
        val numberPaint = createTextPaint(8f, false).apply {
            color = Color.rgb(133, 133, 133)
            textAlign = android.graphics.Paint.Align.RIGHT
        }
        // The number is zero-padded to two digits with the US locale, so the digits stay ASCII.
        // Without an explicit pageNumber, readIndex 4 prints 05. The text ends at pageNumberX, 201
        // mm down the page.
        if (drawPageNumber && !includeInk) {
            val number = pageNumber ?: (page.readIndex() + 1)
            val text = String.format(Locale.US, "%02d", number)
            canvas.drawText(text, pageNumberX, mmToPt(201f), numberPaint)
        }
    }

    /**
     * First looks for a page whose media or body text covers the anchor. Otherwise it takes the
     * last page of the same entry whose start is at or before the anchor, comparing block index
     * and then UTF-16 offset. A null anchor or no match gives 0.
     */
    fun findPageIndex(pages: List<BitmapSource>, anchor: ReadingAnchor?): Int {
        if (anchor == null) return 0
        val exact = pages.indexOfFirst { pageContainsAnchor(it, anchor) }
        if (exact >= 0) return exact
        // Fall back to the last page that starts at or before the anchor.
        for (index in pages.indices.reversed()) {
            val page = pages[index]
            if (page.source.readAnchor().entryID == anchor.entryID && (page.source.readAnchor().blockIndex < anchor.blockIndex || page.source.readAnchor().blockIndex == anchor.blockIndex && page.source.readAnchor().utf16Offset <= anchor.utf16Offset)) return index
        }
        return 0
    }

    /**
     * A media element matches on entry and block alone. A body element needs offset ≤ anchor <
     * offset + length, so offset 100 with length 50 matches offsets 100 to 149. Elements lacking
     * entryID or blockIndex make getString or getInt throw.
     */
    fun pageContainsAnchor(page: BitmapSource, anchor: ReadingAnchor): Boolean =
            page.source.elements.any { element ->
                val json = element.json
                json.getString("entryID") == anchor.entryID &&
                        json.getInt("blockIndex") == anchor.blockIndex &&
                        (element.kind == "media" ||
                                (json.optString("role") == "body" && json.optInt("offset") <= anchor.utf16Offset && anchor.utf16Offset < json.optInt("offset") + json.optInt("length")))
            }

    /**
     * The bitmap is twice the point size, which rounds to 839 × 1191 pixels.
     */
    fun createPageBitmap(): Bitmap =
            Bitmap.createBitmap((pageWidthPt * 2f).roundToInt(), (pageHeightPt * 2f).roundToInt(), Bitmap.Config.ARGB_8888)

    /**
     * After this scale, one point maps to width / pageWidthPt pixels, which is 2 for bitmaps from
     * createPageBitmap.
     */
    fun createScaledCanvas(bitmap: Bitmap): Canvas =
            Canvas(bitmap).apply {
                scale(bitmap.width / pageWidthPt, bitmap.height / pageHeightPt)
            }

    fun createTextPaint(size: Float, bold: Boolean): TextPaint =
            TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                textSize = size
                color = Color.rgb(61, 61, 61)
                typeface = Typeface.create(if (bold) "sans-serif-medium" else "sans-serif", Typeface.NORMAL)
            }

    /**
     * The width is raised to at least 1. A null rtl lets the first strong character choose the
     * direction, falling back to left-to-right. Simple breaking with no hyphenation decides where
     * lines wrap.
     */
    fun createTextLayout(
            text: String,
            paint: TextPaint,
            width: Int,
            rtl: Boolean?
    ): StaticLayout =
            StaticLayout.Builder.obtain(text, 0, text.length, paint, max(1, width))
                    .setIncludePad(false)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setTextDirection(
                            when (rtl) {
                                true -> TextDirectionHeuristics.RTL
                                false -> TextDirectionHeuristics.LTR
                                null -> TextDirectionHeuristics.FIRSTSTRONG_LTR
                            }
                    )
                    .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                    .build()

    /**
     * There are 25.4 mm and 72 pt per inch.
     */
    fun mmToPt(value: Float): Float = value * 72f / 25.4f

    /**
     * Runs the prefetch job for index on the Default dispatcher and suspends until the job
     * returns.
     */
    suspend fun preloadMedia(output: List<BitmapSource>, index: Int) {
        withContext(kotlinx.coroutines.Dispatchers.Default) {
            PagePrefetchJob(output, index).run()
        }
    }

    /**
     * Pages are replaced by each page's root in a copy parsed from a string, so document.json
     * itself is not changed. A null response throws IllegalStateException, a returned error throws
     * IllegalArgumentException, and only the three listed profileIDs pass.
     */
    fun layoutDocument(entries: List<NotebookEntry>, document: NotebookDocument, style: A5PaperStyle, palette: PaperPalette, mediaSource: (String) -> Bitmap?): List<BitmapSource> {
        val request = JSONObject().put("operation", "validate").put("document", JSONObject(JSONObject(document.json.toString()).put("pages", JSONArray(document.pages.map { it.root })).toString())).toString().toByteArray(Charsets.UTF_8)
        val response = NativeLayout.INSTANCE.execute(request) ?: error("layout-allocation-failed")
        val json = JSONObject(String(response, Charsets.UTF_8))
        if (json.has("error")) throw IllegalArgumentException(json.getString("error"))
        require(document.json.getString("profileID") in listOf("a5-plain-media-v1", "a5-plain-list-media-v2", "a5-reader-v3")) { "unsupported-layout-document" }
        return buildPages(entries, document.pages, palette, MediaCache(AppContextProvider.get()), mediaSource)
    }

    /**
     * If entries share an ID, associateBy keeps the last one.
     */
    fun buildPages(entries: List<NotebookEntry>, pages: List<ElementList>, palette: PaperPalette, mediaCache: MediaCache, mediaSource: (String) -> Bitmap?): List<BitmapSource> = assemblePages(entries.associateBy(NotebookEntry::id), pages, palette, mediaCache, mediaSource)

    fun assemblePages(byID: Map<String, NotebookEntry>, pages: List<ElementList>, palette: PaperPalette, cache: MediaCache, mediaSource: (String) -> Bitmap?): List<BitmapSource> {
        // A page whose anchor names an absent entry throws IllegalStateException. Every page
        // shares the same cache instance.
        return pages.map { layout -> BitmapSource(byID[layout.readAnchor().entryID] ?: error("layout-entry-mismatch"), layout, cache, DrawerCallback(layout, cache, palette, mediaSource), PageBitmapLoader(cache, layout, palette, mediaSource)) }
    }

    /**
     * Returns one TextLine per visual line, with sizes in micrometres and offsets in source UTF-16
     * units. Blank input returns no lines.
     */
    fun wrapLines(source: String, fontSize: Float, role: String, leftInset: Float): List<TextLine> {
        if (source.isBlank()) return emptyList()
        val normalized = StringBuilder()
        // Maps each index of the normalized text back to its index in the source.
        val offsets = mutableListOf(0)
        var index = 0
        while (index < source.length) {
            val char = source[index++]
            // CRLF and a lone CR both become one newline. For "a\r\nb" the normalized text is
            // "a\nb" and offsets is 0, 1, 3, 4, so the newline spans two source units.
            if (char == '\r') {
                if (index < source.length && source[index] == '\n') index++
                normalized.append('\n')
            } else normalized.append(char)
            offsets.add(index)
        }
        val text = normalized.toString()
        val paint = createTextPaint(fontSize, role == "title")
        // With no inset the width is 385.5 − 45.35 ≈ 340 pt. A 6 mm inset at scale 1 (about 17 pt)
        // leaves 323 pt.
        val width = (pageNumberX - marginPt - leftInset).toInt()
        val layout = createTextLayout(text, paint, width, null)
        return (0 until layout.lineCount).map { index ->
            val lineStart = layout.getLineStart(index)
            val lineEnd = layout.getLineEnd(index)
            // The trailing newline is trimmed from the text, but the source offset and length
            // passed below still include it.
            val lineText = text.substring(lineStart, lineEnd).trimEnd('\n', '\r')
            val bounds = Rect()
            paint.getTextBounds(lineText, 0, lineText.length, bounds)
            // Passes the text, source offset and length, and a width capped at 120000 µm. It also
            // passes the glyph extent above and below the baseline (never negative), the font
            // size, the role, and RTL when the paragraph direction is negative.
            TextLine(lineText, offsets[lineStart], offsets[lineEnd] - offsets[lineStart], (paint.measureText(lineText) * 25400f / 72f).roundToInt().coerceAtMost(120_000), (-bounds.top.toFloat() * 25400f / 72f).roundToInt().coerceAtLeast(0), (bounds.bottom * 25400f / 72f).roundToInt().coerceAtLeast(0), fontSize.toDouble(), role, layout.getParagraphDirection(index) < 0)
        }
    }

    /**
     * Lays out every media block, because no changed-media filter is passed. A null response or an
     * error field throws as in layoutDocument.
     */
    fun buildDocument(entries: List<NotebookEntry>, media: Map<String, MediaMetadata>, settings: LayoutSettings): NotebookDocument {
        val payload = buildLayoutModel(entries, media, settings, null).toJson().toString().toByteArray(Charsets.UTF_8)
        val response = NativeLayout.INSTANCE.execute(payload) ?: error("layout-allocation-failed")
        val text = String(response, Charsets.UTF_8)
        val json = JSONObject(text)
        if (json.has("error")) throw IllegalArgumentException(json.getString("error"))
        return NotebookDocument(text)
    }

    /**
     * Sizes scale with the clamped font scale: titles 13 pt, metadata 8.5 pt, body and markers 12
     * pt, so scale 1.5 gives an 18 pt body. A non-null changedMediaIDs drops media blocks that
     * lack a resource or are listed, and blockIndex keeps the source index.
     */
    internal fun buildLayoutModel(entries: List<NotebookEntry>, media: Map<String, MediaMetadata>, settings: LayoutSettings, changedMediaIDs: Set<String>?): LayoutInput {
        val scale = settings.clampedFontScale().toFloat()
        val layoutEntries = entries.map { entry ->
            val title = wrapLines(entry.title, 13f * scale, "title", 0f)
            val subtitle = wrapLines(settings.metadataOptions.format(entry), 8.5f * scale, "metadata", 0f)
            val blocks = entry.blocks.mapIndexedNotNull { blockIndex, block ->
                if (block.isMedia && changedMediaIDs != null && (block.resourceID == null || block.resourceID in changedMediaIDs)) return@mapIndexedNotNull null
                // Blocks without an ID get "entryID:index", so IDs stay unique within the entry.
                val sourceBlockID = block.id ?: "${entry.id}:$blockIndex"
                if (block.isMedia) {
                    // A media block needs both a resource ID and metadata, or it throws
                    // IllegalStateException.
                    val resourceID = block.resourceID ?: error("media-not-ready:$sourceBlockID")
                    val metadata = media[resourceID] ?: error("media-not-ready:$resourceID")
                    // Block types VIDEO and LIVE keep their kind; any other type becomes IMAGE.
                    val mediaMetadata = metadata.withKind(when (block.type.name) { "VIDEO" -> MediaMetadata.Kind.VIDEO; "LIVE" -> MediaMetadata.Kind.LIVE; else -> MediaMetadata.Kind.IMAGE })
                    A5LayoutBlock(sourceBlockID, blockIndex, null, resourceID, mediaMetadata, null, null)
                } else {
                    val item = block.list
                    // A bullet gets •, a checked item ✓, and any other item □. Only the marker's
                    // first line is kept.
                    val markerLayout = item?.let { listItem -> wrapLines(if (listItem.kind == NotebookListItem.Kind.BULLET) "•" else if (listItem.checked) "✓" else "□", 12f * scale, "body", 0f).firstOrNull() }
                    // The list inset is 6 mm × scale, about 17 pt at scale 1, and it narrows the
                    // body width in wrapLines.
                    val inset = if (markerLayout == null) 0f else mmToPt(6f) * scale
                    // An empty list item still gets one empty line for its marker to sit on. An
                    // empty plain block gets no lines.
                    val lines = wrapLines(block.text, 12f * scale, "body", inset).ifEmpty { if (markerLayout == null) emptyList() else listOf(TextLine("", 0, 0, 0, 3500, 1000, 12.0, "body", false)) }
                    A5LayoutBlock(sourceBlockID, blockIndex, lines, listMarker = markerLayout, listID = item?.listID)
                }
            }
            LayoutEntry(entry.id, title, subtitle, ArrayList(blocks))
        }
        val fontMetrics = createTextPaint(12f * scale, false).fontMetrics
        // Converts the 12 pt body ascent to micrometres. An ascent of 11 pt would give 11 × 25400
        // / 72 ≈ 3881.
        val defaultBaseline = (-fontMetrics.ascent * 25400f / 72f).roundToInt()
        return LayoutInput(defaultBaseline, settings, ArrayList(layoutEntries))
    }

}
