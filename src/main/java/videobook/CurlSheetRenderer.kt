package videobook

import android.graphics.Bitmap
import android.graphics.Canvas
import app.notebook.ui.PaperPalette
import kotlin.math.ceil
import kotlin.math.max

/**
 * Renders the turning sheet of a page turn in the notebook video into a bitmap that covers, in
 * sheet units, x from -width to width around the spine and y from -0.18 to 1.18 heights: the area
 * of the reader's GL mesh view (PageFlipView lays it out the same way). Keeps the back texture of
 * the sheet between frames of one turn; [close] frees it.
 */
class CurlSheetRenderer : AutoCloseable {
    private var backPaper: Bitmap? = null
    private var backInk: Bitmap? = null
    private var backFace = 0
    private var back: Bitmap? = null

    /**
     * The sheet [width] x [height] units at turn [curl] (0 flat on the right, 1 flat on the left),
     * [scale] pixels per unit: [face] on the front, [paper] with [ink] showing through on the back,
     * [binding] along the spine, on [palette]'s paper colour, with gloss where [mediaMask] marks
     * photos. The caller owns (and recycles) the result.
     */
    fun render(width: Double, height: Double, scale: Double, curl: Double, face: Bitmap, paper: Bitmap,
               ink: Bitmap, binding: Bitmap, palette: PaperPalette, mediaMask: Bitmap?): Bitmap {
        val w = width.toFloat()
        val h = height.toFloat()
        val result = Bitmap.createBitmap(max(1, ceil(2 * w * scale).toInt()), max(1, ceil(1.36f * h * scale).toInt()),
            Bitmap.Config.ARGB_8888)
        if (w <= 0f || h <= 0f) return result
        val canvas = Canvas(result)
        canvas.scale(result.width / (2 * w), result.height / (1.36f * h))
        canvas.translate(w, 0.18f * h)
        SheetCurl(width, height, curl, 0.0).draw(canvas, face, backFor(paper, ink, palette), binding, palette, mediaMask)
        return result
    }

    /** The back texture for these bitmaps, rebuilt only when one of them or the paper colour changed. */
    private fun backFor(paper: Bitmap, ink: Bitmap, palette: PaperPalette): Bitmap {
        val cached = back
        if (cached != null && !cached.isRecycled && backPaper === paper && backInk === ink && backFace == palette.face &&
            !paper.isRecycled && !ink.isRecycled) {
            return cached
        }
        cached?.recycle()
        return SheetCurl.backTexture(paper, ink, palette).also {
            back = it
            backPaper = paper
            backInk = ink
            backFace = palette.face
        }
    }

    override fun close() {
        back?.recycle()
        back = null
        backPaper = null
        backInk = null
    }
}
