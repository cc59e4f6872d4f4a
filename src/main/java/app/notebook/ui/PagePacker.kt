package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import kotlin.math.ceil
import kotlin.math.floor
import notebook.ElementList
import notebook.MediaJsonReader

/** Splits a document into page layers: rendered bitmaps, moving media elements and unrendered element lists. */
internal class PagePacker(
    val source: ElementList,
    val palette: PaperPalette,
    scale: Float,
    movingIDs: Set<String>,
    val style: (String) -> Bitmap?,
) : AutoCloseable {
    /**
     * Page pixels follow the A5 148:210 ratio. Width 420 gives height 595 (999,600 bytes at
     * ARGB_8888). Width 1008 gives height 1430 (5,765,760 bytes), so about four large pages fit in
     * 24 MiB.
     */
    val pageWidth = if (scale >= 3f) 1008 else 420
    val pageHeight = (pageWidth * 210.0 / 148.0).toInt()
    val pages = ArrayList<PageLayer>()
    val dirtyRects = ArrayList<Rect>()
    // Bitmap bytes held by all rendered page layers; no new bitmap is made
    // when it would push the total past 24 MiB.
    private var bytesUsed = 0
    /**
     * If packing throws, the bitmaps already made are recycled before the error is rethrown.
     */
    init {
        try {
            pack(source.elements, movingIDs)
        } catch (e: Throwable) {
            close()
            throw e
        }
    }
    private fun pack(elements: List<MediaJsonReader>, movingIDs: Set<String>) {
        var start = 0
        for ((index, e) in elements.withIndex()) {
            // Only media elements whose resource id is in movingIDs get their own layer. Each run
            // of elements between them becomes one page.
            if (e.kind != "media" ||
                e.resourceId !in movingIDs) continue
            flushPage(elements.subList(start, index), pages.isEmpty())
            pages.add(PageLayer(movingElement = e))
            paddedRect(e)?.let { dirtyRects.add(it) }
            start = index + 1
        }
        flushPage(elements.subList(start, elements.size), pages.isEmpty())
    }

    private fun flushPage(cards: List<MediaJsonReader>, first: Boolean) {
        // Empty runs are skipped, except the first one, so pages always starts with a base page.
        if (cards.isEmpty() && !first) return
        val pageRects = cards.mapNotNull { paddedRect(it) }
        // A later page whose padded frames touch any earlier dirty rect is kept as an unrendered
        // list. The first page never counts as overlapping.
        val overlaps = !first && pageRects.isNotEmpty() &&
                pageRects.any { r -> dirtyRects.any { Rect.intersects(it, r) } }
        dirtyRects.addAll(pageRects)
        if (overlaps || bytesUsed + pageWidth * pageHeight * 4 > 25165824) {
            pages.add(PageLayer(throwables = cards.toList()))
            return
        }
        val bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888)
        try {
            Canvas(bitmap).apply {
                // Maps A5 in points (419.53 × 595.28) onto the bitmap.
                scale(width / 419.52756f,
                        height / 595.2756f)
                // Only the base page carries the paper; the page number is drawn over all layers
                // by the caller.
                A5PageRenderer.drawPage(source, this, palette,
                        elements = cards, drawBackground = first, drawPageNumber = false, mediaSource = style)
            }
        } catch (e: Throwable) {
            bitmap.recycle()
            throw e
        }
        // Converts element units (148000 × 210000 per page) to pixels, rounding outward. For
        // example, left 10000 at width 420 gives floor(28.4) = 28. The first page has no dirty
        // regions.
        pages.add(PageLayer(bitmap, dirtyRegions = if (first) null else pageRects.map { r ->
            Rect(floor(r.left * pageWidth / 148000.0).toInt(),
                    floor(r.top * pageHeight / 210000.0).toInt(),
                    ceil(r.right * pageWidth / 148000.0).toInt(),
                    ceil(r.bottom * pageHeight / 210000.0).toInt())
        }))
        bytesUsed += bitmap.allocationByteCount
    }

    override fun close() {
        // Recycles every rendered bitmap and empties pages, so layers must not be used after
        // close.
        pages.forEach { p -> p.bitmap?.recycle() }
        pages.clear()
    }

    companion object {
        /** The element's four-value frame grown by 2000 on every side, or null when it has no such frame. */
        @JvmStatic
        fun paddedRect(element: MediaJsonReader): Rect? =
            element.rect?.takeIf { it.size == 4 }?.let { r ->
                Rect(r[0].toInt() - 2000, r[1].toInt() - 2000,
                        r[0].toInt() + r[2].toInt() + 2000,
                        r[1].toInt() + r[3].toInt() + 2000)
            }
    }
}

/**
 * One layer of a packed page: a rendered [bitmap] (drawn only inside [dirtyRegions] when those are
 * given), a [movingElement] drawn live with its current video frame, or [throwables], elements
 * left unrendered because they overlap moving media or the bitmap budget is spent.
 */
internal class PageLayer(
    val bitmap: Bitmap? = null,
    val dirtyRegions: List<Rect>? = null,
    val movingElement: MediaJsonReader? = null,
    val throwables: List<MediaJsonReader>? = null,
)
