package videobook

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import app.notebook.ui.A5PageRenderer
import app.notebook.ui.PageCurlRenderer
import app.notebook.ui.VideoPageRenderer
import app.notebook.ui.PaperPalette
import app.notebook.ui.PaperRenderer
import dev.obtafen.core.NotebookVideoAspectRatio
import dev.obtafen.ui.ReaderSpacing
import notebook.ElementList
import spread.PageSpreadSurface
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min

/*
 * Where the notebook video puts the book. Frames are laid out in content units, the frame's
 * pixels divided by [contentScale]: 360 units across the short side, as a phone screen is in dp,
 * so the book sits in the frame as the reader (PageFlipView) shows it on a phone.
 */

/** Space kept free right of, above and below the book, in content units (the reader's rightGap). */
private const val FRAME_GAP = 30f

/** Frame pixels per content unit: the short side of the frame is 360 units (1080 px gives 3). */
fun VideoPageRenderer.Companion.contentScale(aspect: NotebookVideoAspectRatio): Float =
    min(aspect.width, aspect.height) / 360f

/**
 * The right page (the sheet) of the book in content units, at [openness] 0 (closed, the cover
 * centred in the frame) to 1 (open as the reader shows it: in a portrait frame the sheet fills
 * the width and 40 units of the left page show, in a landscape frame both pages show, centred on
 * the spine). In between, the spine moves along with the cover's swing (coverPose).
 */
fun VideoPageRenderer.Companion.bookBounds(aspect: NotebookVideoAspectRatio, openness: Double): RectF {
    val scale = contentScale(aspect)
    val width = aspect.width / scale
    val height = aspect.height / scale
    val open = PaperRenderer.computeReaderPaperRect(width, height, FRAME_GAP, ReaderSpacing.ORIGINAL,
        aspect.width > aspect.height)
    // The closed book is as wide as its cover, which reaches past the sheet (getPageBounds).
    val coverWidth = PageCurlRenderer(RectF(open), PaperPalette.NATURAL, 1f, null, PageSpreadSurface(1, 0.0))
        .getPageBounds().width()
    val closedLeft = (width - coverWidth) / 2f
    val t = coverPose(openness).angle.toFloat()
    val left = closedLeft + (open.left - closedLeft) * t
    return RectF(left, open.top, left + open.width(), open.bottom)
}

/**
 * The outline the book's shadow is cast around: [rect] (the right cover) and, to its left, as
 * much of the [leftWidth] wide left half as the cover has swung open by [angle] half turns
 * (coverPose; 1, the default, is fully open, 0 the closed book), with the paper's rounded corners.
 */
fun VideoPageRenderer.Companion.shadowBounds(rect: RectF, leftWidth: Float, angle: Double = 1.0): Path =
    PaperRenderer.buildPaperOutlineDefault(rect, leftWidth * max(0.0, -cos(PI * angle)).toFloat(), 0.0, 12)

/**
 * Draws [page] with its media frames filled from [callbacks] (a media id in, its Bitmap out, as
 * TimelineCallbacks answers); the media in [media] fill their frames, the others fit inside.
 */
fun A5PageRenderer.drawPage(page: ElementList, canvas: Canvas, palette: PaperPalette, media: Set<String>,
                            callbacks: (Any?) -> Any?) =
    drawPage(page, canvas, palette, fillingMediaIDs = media, mediaSource = { id: String -> callbacks(id) as? Bitmap })
