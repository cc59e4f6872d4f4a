package dev.obtafen.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import app.notebook.ui.BlurShadowRenderer
import app.notebook.ui.CoinBitmapDrawable
import android.graphics.Path
import notebook.ShadowSpec
import kotlin.math.ceil
import kotlin.math.min

/**
 * An [ImageView] that draws its bitmap scaled to fit and centered within the padded bounds, over a
 * blurred drop shadow. The shadow is rendered once into an ALPHA_8 bitmap (coverage only, painted
 * black at draw) and reused while the shadowed bounds and [usesLightCover] stay the same.
 */
public class CoverImageView(context: Context) : ImageView(context) {


    /** Invalidates on write. */
    public var usesLightCover: Boolean = false
        set(value) {
            field = value
            // Redraw so onDraw sees the new value and re-renders the cached shadow.
            invalidate()
        }

    private var shadowBitmap: Bitmap? = null

    /** The [usesLightCover] value the cached shadow was rendered for. */
    private var lastUsesLightCover: Boolean = false

    private val coverPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val sourceRect = RectF() // padded content area
    private val destRect = RectF() // the cover rect
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        color = Color.BLACK
    }
    private val contentBounds = RectF() // bounds the cached shadow was rendered for
    private val shadowBounds = RectF()  // the placed shadow bitmap rect

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the cached shadow; the next onDraw renders it again.
        shadowBitmap = null
    }

    override fun onDraw(canvas: Canvas) {
        // Without a bitmap nothing is drawn, not even the shadow.
        val drawable = drawable as? BitmapDrawable ?: return
        val bitmap = drawable.bitmap ?: return
        sourceRect.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat(),
        )
        // Fit inside the padded area keeping aspect: a 300x400 area and a 600x600 bitmap give
        // min(0.5, 0.67) = 0.5, a centered 300x300 rect.
        val scale = min(sourceRect.width() / bitmap.width, sourceRect.height() / bitmap.height)
        val scaledW = bitmap.width * scale
        val scaledH = bitmap.height * scale
        val density = resources.displayMetrics.density
        destRect.set(
            sourceRect.centerX() - scaledW / 2F,
            sourceRect.centerY() - scaledH / 2F,
            sourceRect.centerX() + scaledW / 2F,
            sourceRect.centerY() + scaledH / 2F,
        )
        // The shadowed body: inset from the left by a fixed fraction of the width and cut to
        // 132/142 of the height; top and right stay flush.
        val contentBounds = RectF(
            destRect.left + destRect.width() * 0.057142857f,
            destRect.top,
            destRect.right,
            destRect.top + destRect.height() * 132 / 142,
        )
        contentBounds.inset(0.5f, 0.5f)
        // Re-render only when the shadow is missing, the body bounds moved or resized, or the
        // light flag changed.
        if (shadowBitmap == null || this.contentBounds != contentBounds || lastUsesLightCover != usesLightCover
        ) {
            val spec = ShadowSpec((contentBounds.width() / density).toDouble(), usesLightCover)
            val spread = 0.0
            // Room around the body for the blurred shadow.
            val pad = ceil((spec.ambientBlur * 1.7 * 3 + spec.ambientOffset) * density + 2).toFloat()
            // With density 2, ambientBlur 4 and ambientOffset 2, pad is ceil((20.4 + 2) * 2 + 2) =
            // 47 px per side.
            shadowBounds.set(contentBounds)
            shadowBounds.inset(-pad, -pad)
            val sb = Bitmap.createBitmap(
                ceil(shadowBounds.width()).toInt(),
                ceil(shadowBounds.height()).toInt(),
                Bitmap.Config.ALPHA_8,
            )
            // The canvas is shifted so the body's view coordinates land inside the bitmap, past
            // its padding.
            BlurShadowRenderer(contentBounds.width(), spread, usesLightCover, density).draw(
                Canvas(sb).apply { translate(-shadowBounds.left, -shadowBounds.top) },
                Path().apply { addRect(contentBounds, Path.Direction.CW) },
            )
            this.contentBounds.set(contentBounds)
            lastUsesLightCover = usesLightCover
            shadowBitmap = sb
        }
        val shadow = requireNotNull(shadowBitmap)
        // Shadow first so the cover is drawn over it; the ALPHA_8 coverage takes the paint's
        // black.
        canvas.drawBitmap(shadow, shadowBounds.left, shadowBounds.top, shadowPaint)
        canvas.drawBitmap(bitmap, null, destRect, coverPaint)
        // A CoinBitmapDrawable paints its own overlay on top of the cover rect.
        (drawable as? CoinBitmapDrawable)?.drawCoin(canvas, destRect)
    }
}
