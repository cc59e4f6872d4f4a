package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * The layers of a page that the page-turn views draw, by the names PaperMeshView's textures use:
 * the face is the page's thumbnail, the ink its full-size bitmap (seen through from the back), and
 * the media mask marks where the page holds photos and videos (the GL shader adds gloss there).
 */

/** The page face: the thumbnail bitmap. */
val BitmapSource.face: Bitmap get() = thumbnail

/** The ink layer: the full-size page bitmap. */
val BitmapSource.ink: Bitmap get() = fullBitmap

private val mediaMasks: MutableMap<BitmapSource, Bitmap> = Collections.synchronizedMap(WeakHashMap())

/**
 * An A5 mask (148 x 210 px, one pixel per millimetre of the page's 148000 x 210000 units) that is
 * opaque over the page's media elements and clear elsewhere. Built once per page.
 */
val BitmapSource.mediaMask: Bitmap
    get() = mediaMasks.getOrPut(this) {
        val mask = Bitmap.createBitmap(148, 210, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)
        val paint = Paint().apply { color = 0xFF000000.toInt() }
        for (element in source.elements) {
            if (element.kind != "media") continue
            val rect = element.rect ?: continue
            if (rect.size < 4) continue
            canvas.drawRect(
                RectF(
                    rect[0] / 1000f,
                    rect[1] / 1000f,
                    (rect[0] + rect[2]) / 1000f,
                    (rect[1] + rect[3]) / 1000f,
                ),
                paint,
            )
        }
        mask
    }

/** The media mask under the name PageFlipView uses. */
val BitmapSource.mediaMaskBitmap: Bitmap get() = mediaMask

/** Loads the bitmaps of the pages a turn may show next, off the main thread. */
object PageBitmaps {
    /**
     * Loads the face, ink and media mask of the page at [selectedIndex] and of its neighbours
     * (indices outside [pages] are skipped), on Dispatchers.Default, so a following turn finds
     * them in the pages' caches.
     */
    suspend fun preloadMedia(pages: List<BitmapSource>, selectedIndex: Int) {
        withContext(Dispatchers.Default) {
            for (i in listOf(selectedIndex, selectedIndex - 1, selectedIndex + 1)) {
                val page = pages.getOrNull(i) ?: continue
                page.face
                page.ink
                page.mediaMask
            }
        }
    }
}
