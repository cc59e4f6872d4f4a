/*
 * Draws a rounded glass panel. When setGlassColor is called with isZeroBlur, the glass color
 * becomes a cache key, and draw paints a bitmap rendered once per size and color. That bitmap
 * holds an opaque fill, a tinted shine added along a blurred inner rim, a soft-light highlight
 * stroke and a final rounded-corner clip. Without isZeroBlur the key is null, and drawing falls
 * back to the plain GradientDrawable fill and thin stroke. A change of key or bounds drops the
 * bitmap, so the next draw rebuilds it.
 */
package app.glass

import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import app.util5.AppUtils
import com.lp.diary.time.lock.utils.GlassEdgeSurface
import kotlin.math.roundToInt

/**
 * 按 glassColor 的亮度画出反射、边缘融合和形状边的玻璃边缘背景。
 */
internal class GlassEdgeDrawable @JvmOverloads constructor(
    private val cornerRadius: Float,
    private val profile: GlassEdgeSurface.Profile = GlassEdgeSurface.Profile.DIALOG,
) : GradientDrawable() {

    private val paint = Paint()
    /**
     * Glass color that both switches on bitmap drawing and keys cachedBitmap; null means plain
     * GradientDrawable drawing.
     */
    private var cachedColor: Int? = null
    /**
     * Bitmap rendered at the current bounds size for cachedColor; null makes the next draw render
     * it again.
     */
    @JvmField internal var cachedBitmap: Bitmap? = null

    init {
        setCornerRadius(cornerRadius)
    }

    fun setGlassColor(glassColor: Int, strokeColor: Int, isZeroBlur: Boolean) {
        // Only zero-blur mode keys the cache. Any key change, including a switch to null, discards
        // the old bitmap, while repeated calls with the same color keep it.
        val colorKey = if (isZeroBlur) glassColor else null
        if (cachedColor != colorKey) {
            cachedColor = colorKey
            cachedBitmap = null
        }
        setColor(glassColor)
        // In zero-blur mode the bitmap draws its own edge, so the GradientDrawable stroke is
        // dropped. Otherwise the stroke is 0.6dp rounded to whole pixels, and at least 1px.
        setStroke(if (isZeroBlur) 0 else AppUtils.dpToPxFloat(0.6).roundToInt().coerceAtLeast(1), strokeColor)
    }

    override fun draw(canvas: Canvas) {
        val color = cachedColor
        if (color == null || bounds.isEmpty) {
            super.draw(canvas)
            return
        }

        // Built lazily on the first draw after a color or bounds change, then reused until one of
        // them changes again.
        val target = cachedBitmap ?: createGlassBackground(
            width = bounds.width(),
            height = bounds.height(),
            rawColor = color,
        ).also { cachedBitmap = it }

        // The bitmap is filled opaque, so the glass color's own alpha is applied here, once, to
        // the whole image. For example, 0x80FFFFFF is painted as opaque white at alpha 128.
        paint.alpha = Color.alpha(color)
        canvas.drawBitmap(target, null, bounds, paint)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // The bitmap is sized to the bounds, so a new size needs a new render.
        cachedBitmap = null
    }

    private fun createGlassBackground(width: Int, height: Int, rawColor: Int): Bitmap {
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val clipPath = Path().apply { addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW) }
        val background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val backgroundCanvas = Canvas(background)
        // Alpha is forced to opaque so the later blend steps work on full pixels; translucency
        // comes only from the paint alpha in draw.
        backgroundCanvas.drawColor(rawColor or Color.BLACK)

        val isDialogProfile = profile == GlassEdgeSurface.Profile.DIALOG
        val isExtraCompactProfile = profile == GlassEdgeSurface.Profile.COMPACT_BUTTON

        val baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val glowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val baseCanvas = Canvas(baseBitmap)
        val glowCanvas = Canvas(glowBitmap)

        val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint.color = Color.WHITE
        // baseBitmap starts as a solid white mask of the rounded shape.
        baseCanvas.drawPath(clipPath, maskPaint)

        // Worked number: if dpToPxFloat(2.2) returns 4.4, the radius passed to the filter is (4.4
        // − 0.5) / 0.57735 ≈ 6.75.
        val blurMaskRadius = when (profile) {
            GlassEdgeSurface.Profile.DIALOG -> AppUtils.dpToPxFloat(2.2)
            GlassEdgeSurface.Profile.SOLID_CARD -> AppUtils.dpToPxFloat(2.15)
            GlassEdgeSurface.Profile.COMPACT_BUTTON -> AppUtils.dpToPxFloat(1.45)
        }
        // 将目标 sigma 换算为 BlurMaskFilter 的半径
        maskPaint.maskFilter = BlurMaskFilter(
            (blurMaskRadius - 0.5f) / 0.57735f,
            BlurMaskFilter.Blur.NORMAL,
        )
        glowCanvas.drawPath(clipPath, maskPaint)
        maskPaint.maskFilter = null
        maskPaint.blendMode = BlendMode.DST_OUT
        // DST_OUT scales the mask by one minus the blurred copy's alpha. Deep inside the shape the
        // blur is opaque and removes the mask, while near the border it thins out. What remains is
        // a rim mask that is strongest just inside the edge and fades inward.
        baseCanvas.drawBitmap(glowBitmap, null, rect, maskPaint)

        val baseRgb = rawColor and 0x00FFFFFF
        // Only the dialog moves the gradient end 10% of the width to the right, which tilts it;
        // the other profiles get a purely vertical top-to-bottom gradient.
        val headerFadeWidth = if (isDialogProfile) rect.width() * 0.10f else 0f
        // Content counts as dark when no channel reaches 102. For example, 0x336699 has a maximum
        // of 153, so it is light. Dark content gets stronger shine alphas.
        val isDarkContent = maxOf(Color.red(rawColor), Color.green(rawColor), Color.blue(rawColor)) < 102
        val shineAlphas = when (profile) {
            GlassEdgeSurface.Profile.DIALOG -> intArrayOf(14, 0, 0, 7)
            GlassEdgeSurface.Profile.SOLID_CARD -> intArrayOf(if (isDarkContent) 59 else 41, 6, 4, if (isDarkContent) 31 else 19)
            GlassEdgeSurface.Profile.COMPACT_BUTTON -> intArrayOf(if (isDarkContent) 37 else 26, 4, 3, if (isDarkContent) 18 else 11)
        }
        // Each stop is the glass color's own RGB at a small alpha, so the shine tints the fill
        // rather than whitening it.
        val shineColors = IntArray(shineAlphas.size) { index ->
            (shineAlphas[index] shl 24) or baseRgb
        }
        // These stops give a bright top band, a weak middle and a lighter bottom.
        val shineStops = floatArrayOf(
            0f,
            if (isDialogProfile) 0.32f else 0.30f,
            0.68f,
            1f,
        )
        val shineGradient = LinearGradient(
            0f,
            0f,
            headerFadeWidth,
            rect.height(),
            shineColors,
            shineStops,
            Shader.TileMode.CLAMP,
        )
        val layerPaint = Paint()
        layerPaint.blendMode = BlendMode.PLUS
        // When restored, the layer is added onto the background with PLUS, so everything drawn
        // into it brightens the fill.
        val layer = backgroundCanvas.saveLayer(rect, layerPaint)
        val shinePaint = Paint()
        shinePaint.shader = shineGradient
        backgroundCanvas.drawRect(rect, shinePaint)

        maskPaint.blendMode = BlendMode.DST_IN
        // DST_IN keeps the shine only where the rim mask has alpha, so the brightening lies along
        // the inner edge.
        backgroundCanvas.drawBitmap(baseBitmap, null, rect, maskPaint)
        backgroundCanvas.restoreToCount(layer)

        val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // SOFT_LIGHT with white gradient colors lightens the fill beneath by an amount that
        // depends on that fill, instead of painting white over it.
        edgePaint.blendMode = BlendMode.SOFT_LIGHT
        edgePaint.style = Paint.Style.STROKE
        edgePaint.strokeWidth = when {
            isExtraCompactProfile -> AppUtils.dpToPxFloat(0.55)
            isDialogProfile -> AppUtils.dpToPxFloat(0.7)
            else -> AppUtils.dpToPxFloat(0.8)
        }
        val edgeColors = when (profile) {
            GlassEdgeSurface.Profile.DIALOG -> intArrayOf(0x8CFFFFFF.toInt(), 0x1AFFFFFF, 0x59FFFFFF)
            GlassEdgeSurface.Profile.SOLID_CARD -> intArrayOf(0x20FFFFFF, 0x08FFFFFF, 0x13FFFFFF)
            GlassEdgeSurface.Profile.COMPACT_BUTTON -> intArrayOf(0x13FFFFFF, 0x05FFFFFF, 0x0BFFFFFF)
        }
        edgePaint.shader = LinearGradient(
            0f,
            0f,
            headerFadeWidth,
            rect.height(),
            edgeColors,
            floatArrayOf(0f, 0.52f, 1f),
            Shader.TileMode.CLAMP,
        )
        // Insetting by half the stroke width keeps the whole stroke inside the bitmap. The corner
        // radius shrinks by the same amount so the line follows the outer curve, and it is clamped
        // at zero for small radii.
        val strokeInset = edgePaint.strokeWidth / 2f
        val strokeRadius = (cornerRadius - strokeInset).coerceAtLeast(0f)
        backgroundCanvas.drawRoundRect(
            strokeInset,
            strokeInset,
            rect.right - strokeInset,
            rect.bottom - strokeInset,
            strokeRadius,
            strokeRadius,
            edgePaint,
        )

        // baseBitmap is reused as a plain shape mask. The DST_IN draw below turns the corners
        // transparent, which clips fill, shine and stroke alike to the rounded shape.
        baseBitmap.eraseColor(Color.TRANSPARENT)
        maskPaint.blendMode = null
        baseCanvas.drawPath(clipPath, maskPaint)
        maskPaint.blendMode = BlendMode.DST_IN
        backgroundCanvas.drawBitmap(baseBitmap, null, rect, maskPaint)
        // Only the returned background outlives this call; both scratch bitmaps are released here.
        baseBitmap.recycle()
        glowBitmap.recycle()

        return background
    }
}
