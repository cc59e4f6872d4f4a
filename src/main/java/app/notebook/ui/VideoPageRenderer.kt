package app.notebook.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.abs
import notebook.Notebook
import notebook.NotebookDocument
import notebook.NotebookVideoOptions
import notebook.VideoTimeline
import dev.obtafen.core.NotebookVideoAspectRatio
import videobook.EndPageRenderer

/**
 * Only the neighbouring-page caches, scores and cached timeline are mutable here. The same lock
 * does not guard the caches, so keep cache access on one thread.
 */
class VideoPageRenderer(
    val context: Context,
    val book: Notebook,
    val document: NotebookDocument,
    val store: MediaCache,
    val palette: PaperPalette,
    val frontImage: Bitmap?,
    val backImage: Bitmap?,
    val entries: List<*>
) {
    internal var renderSession: TimelineFrameRenderer? = null
    var bounds: Triple<Int, Int, Int>? = null
    var margins: Triple<Int, Int, Int>? = null
    internal var pageState: DateCardRenderer? = null
    var cachedTimeline: VideoTimeline? = null
    /** The options [cachedTimeline] was built for. */
    var timelineOptions: NotebookVideoOptions? = null
    var currentIndex = -1
    val pageCache = LinkedHashMap<Int, Bitmap>()
    val mediaCache = LinkedHashMap<Int, Bitmap>()
    /** The blank page on this notebook's paper (kind 0) and the fallback page (kind 1), made on first use. */
    val primaryResources: Lazy<Bitmap> = lazy { PaperStyleAction(this, 0).invoke() as Bitmap }
    val secondaryResources: Lazy<Bitmap> = lazy { PaperStyleAction(this, 1).invoke() as Bitmap }
    /** The paper the pages are drawn on. */
    @JvmField val pageSpec: PaperPalette = palette
    val scores = LinkedHashMap<String, MovieMedia>()
    val lock = Any()
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    fun pageBitmap(index: Int): Bitmap? {
        // An index outside the document yields null before the cache is touched.
        val page = document.pages.getOrNull(index) ?: return null
        pageCache[index]?.let { return it }
        // Only the neighbouring pages stay cached.
        pageCache.keys.filter { abs(it - index) > 1 }.forEach { pageCache.remove(it)?.recycle() }
        val bitmap = Bitmap.createBitmap(1008, 1431, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Scale page units up to the bitmap size.
        canvas.scale(2.4027028f, 2.4039288f)
        A5PageRenderer.drawPage(page, canvas, palette, drawPageNumber = true, mediaSource = { id -> store.loadBitmap(1600, id) })
        pageCache[index] = bitmap
        return bitmap
    }

    fun mediaBitmap(index: Int): Bitmap {
        // Returns the shared blank page for a missing or media-free page. That page never enters
        // the cache, so it is never recycled here.
        val page = document.pages.getOrNull(index) ?: return A5PageRenderer.pageLazy.value
        if (page.elements.none { it.kind == "media" }) return A5PageRenderer.pageLazy.value
        mediaCache[index]?.let { return it }
        mediaCache.keys.filter { abs(it - index) > 1 }.forEach { mediaCache.remove(it)?.recycle() }
        val bitmap = Bitmap.createBitmap(1008, 1431, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(2.4027028f, 2.4039288f)
        // The ink pass draws each media element as a white mask of its pixels.
        A5PageRenderer.drawPage(page, canvas, palette, includeInk = true, mediaSource = { id -> store.loadBitmap(1600, id) })
        mediaCache[index] = bitmap
        return bitmap
    }

    /**
     * Only scores carry over, and this renderer's entries win over previous ones with the same id.
     * Caches and the timeline start empty.
     */
    fun copyMerging(previous: VideoPageRenderer?): VideoPageRenderer {
        val copy = VideoPageRenderer(context, book, document, store, palette, frontImage, backImage, entries)
        copy.scores.putAll(previous?.scores ?: emptyMap())
        copy.scores.putAll(scores)
        return copy
    }

    fun buildTimeline(options: NotebookVideoOptions): VideoTimeline {
        synchronized(lock) {
            // The cached timeline is reused only for equal options.
            cachedTimeline?.takeIf { timelineOptions == options }?.let { return it }
            // One total duration per page, summed over its elements' known durations.
            val durations = document.pages.map { page ->
                page.elements.mapNotNull { element -> element.resourceId?.let { scores[it] }?.duration }.sum()
            }
            // The timeline gives every page the same clamped duration; the media durations above
            // are not part of it.
            return VideoTimeline(ArrayList(document.pages), options).also { cachedTimeline = it; timelineOptions = options }
        }
    }

    // What the video's frame renderer (TimelineFrameRenderer) shares through this renderer.

    /** The notebook whose look (its cover) tints the video's book shadow. */
    val settings: Notebook get() = book

    /** What the video's end page shows: this notebook. */
    val config: Notebook get() = book

    /** The video's end page, made on first use; the frame renderer closes it. */
    var endRenderer: EndPageRenderer? = null

    /** Draws the turning sheet of the video's page turns; the frame renderer closes it. */
    internal var curlRenderer: PageCurlRenderer? = null

    /** The open book's background (shadow and inside of the cover) for an aspect ratio and scale. */
    var backgroundCache: Triple<NotebookVideoAspectRatio, Float, Bitmap>? = null

    /** The left half of the open book as the cover's inside shows it while opening, for [backSpreadPage]. */
    var backSpreadCache: Triple<NotebookVideoAspectRatio, Float, Bitmap>? = null
    var backSpreadPage = -1

    /** A blank page on this notebook's paper (the first paper resource). */
    val blankPage: Bitmap get() = primaryResources.value

    /** The binding strip along the spine, in this notebook's paper colours. */
    val blankBack: Bitmap by lazy { PaperRenderer.createPaletteBitmap(palette) }

    /** Page [index] printed in full (its media from the store), or null outside the document. */
    fun renderPage(index: Int): Bitmap? = pageBitmap(index)

    /** The media mask of page [index]: where the turning sheet's photos catch a gloss. */
    fun pageStyle(index: Int): Bitmap = mediaBitmap(index)

    /** The bitmaps [renderPage] keeps (the neighbouring pages). */
    val pageImages: LinkedHashMap<Int, Bitmap> get() = pageCache

    /** The media masks [pageStyle] keeps. */
    val spreadImages: LinkedHashMap<Int, Bitmap> get() = mediaCache

    companion object
}
