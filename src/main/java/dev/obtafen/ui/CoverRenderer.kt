/*
 * Builds notebook cover bitmaps from a JSON-backed style catalog. renderSurface scales a per-view
 * photograph and adds a shading gradient and a tinted stitch mask. renderCover copies that surface
 * and stamps an imprint that the native pressed function merges into a leather texture. It may
 * then lay a recolored coin image over the result. renderSurface, renderCover, the pressed imprint
 * and getCoinBitmap each store their output in one shared LruCache under a key built from their
 * inputs, so equal requests get the same Bitmap object back, and clearCaches empties this cache
 * and the catalog's.
 */
package dev.obtafen.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader

import app.common.util.ColorResolver
import app.notebook.ui.BitmapLruCache
import app.notebook.ui.CoinBitmapDrawable
import app.notebook.ui.NotebookStyle
import notebook.CoverStyle

import kotlin.math.roundToInt

class CoverRenderer(val catalog: NotebookStyle) {
    companion object {
        const val DEFAULT_FLAGS = 0
        /** Width in px of the open cover behind the reader's spread. */
        const val OPEN_COVER_WIDTH = 1400
        /**
         * Runs when the class is first initialized, so the JNI library is loaded before any
         * instance can call pressed.
         */
        init { System.loadLibrary("notebook_layout_jni") }
        /**
         * Only bit 8 of flags matters: it turns on the coin overlay. For example, flags 12 gives
         * (12 and 8) = 8, so the coin is drawn; flags 4 gives 0, so it is not.
         */
        fun renderClosedCover(renderer: CoverRenderer, style: CoverStyle, paperColor: String, widthPx: Int, flags: Int): Bitmap = renderer.renderCover(style, paperColor, "closed", (flags and 8) != 0, widthPx)

        fun createCoverDrawable(renderer: CoverRenderer, resources: Resources, requested: CoverStyle, paperColor: String, widthPx: Int): CoinBitmapDrawable {
            // The style is normalized here so that the coin lookup below uses the same coin and
            // coinColor that renderCover draws from. Passing flags 4 leaves bit 8 clear, so the
            // cover bitmap carries no coin, and the drawable receives the coin bitmap separately.
            val normalized = requested.normalized(); val bitmap = renderClosedCover(renderer, normalized, paperColor, widthPx, 4); val bounds = Rect(0, 0, bitmap.width, bitmap.height)
            return CoinBitmapDrawable(resources, bitmap, renderer.getCoinBitmap(normalized.coin, normalized.coinColor), RectF(ColorResolver.fitRect(bounds, bitmap.width, bitmap.height)))
        }

        /**
         * Alpha is strength × 255 × tone, rounded, over pure black or pure white. For example,
         * tone 1.0 and strength 0.100 give 25.5, which rounds to alpha 26. Tone 0.72 with the same
         * strength gives 18.36, which rounds to 18.
         */
        fun gradientColor(tone: Double, strength: Double, white: Boolean): Int =
            Color.argb(
                strength.times(255).times(tone).roundToInt(),
                if (white) 255 else 0,
                if (white) 255 else 0,
                if (white) 255 else 0,
            )
    }

    /**
     * The cast lets the cache hold every key type used below, all of which are strings with
     * different prefixes. Bitmaps returned from it are shared, so callers that draw into them also
     * change the cached copy.
     */
    @Suppress("UNCHECKED_CAST") val cache = BitmapLruCache(24 * 1024 * 1024, 1) as android.util.LruCache<Any, Bitmap>
    val imprint = YearImprint(catalog)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    // Embeds the imprint pixels into the leather texture; returns null when the parameters are rejected.
    private external fun pressed(texture: IntArray, tw: Int, th: Int, leather: IntArray, lw: Int, lh: Int, p: DoubleArray): IntArray?

    fun clearCaches() { cache.evictAll(); (catalog.bitmapCache as BitmapLruCache).evictAll() }
    /**
     * Results are cached per kind and color pair. A color missing from coinTones makes
     * getJSONObject throw a JSONException.
     */
    fun getCoinBitmap(kind: String, color: String): Bitmap {
        val cacheKey = "coin:$kind:$color"; cache.get(cacheKey)?.let { return it }
        val source = catalog.loadBitmap("coins/$kind.webp"); val tone = catalog.json.getJSONObject("coinTones").getJSONObject(color)
        val saturation = tone.getDouble("saturation"); val slope = ColorResolver.doubleList(tone.getJSONArray("slope")); val intercept = ColorResolver.doubleList(tone.getJSONArray("intercept"))
        val pixels = IntArray(source.width * source.height); source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        for (index in pixels.indices) {
            val pixel = pixels[index]; val r = Color.red(pixel).toDouble(); val g = Color.green(pixel).toDouble(); val b = Color.blue(pixel).toDouble()
            // Each pixel is first desaturated toward its luma: with saturation 1 the channel is
            // kept as is, and with saturation 0 all three channels become the luma.
            val luma = 0.213 * r + 0.715 * g + 0.072 * b; val grey = luma * (1.0 - saturation)
            // The mixed value is then scaled by slope and offset by intercept × 255. For example,
            // input 200, saturation 1, slope 0.5 and intercept 0.1 give 200 × 0.5 + 25.5 = 125.5.
            fun channel(input: Double, channelIndex: Int): Double = (input * saturation + grey) * slope[channelIndex] + intercept[channelIndex] * 255.0
            // The source alpha is kept. Each channel is rounded and clamped to 0..255, because
            // slope and intercept can push values outside that range.
            pixels[index] = Color.argb(Color.alpha(pixel), channel(r, 0).roundToInt().coerceIn(0, 255), channel(g, 1).roundToInt().coerceIn(0, 255), channel(b, 2).roundToInt().coerceIn(0, 255))
        }
        val output = Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888)
        cache.put(cacheKey, output); return output
    }

    /**
     * Turns an imprint image into a flat 0x2d grey whose alpha is the source's red channel, so
     * white areas become opaque and black areas transparent. The result is not cached. The id must
     * exist in the imprint entries even when it is "year", because the lookup runs first and first
     * throws NoSuchElementException on a miss.
     */
    fun getPartBitmap(year: Int, imprintId: String): Bitmap {
        val entry = catalog.imprintEntries.first { it.getString("id").equals(imprintId) }; val source = if (imprintId.equals("year")) imprint.renderNumber(year) else catalog.loadBitmap(entry.getString("asset"))
        val pixels = IntArray(source.width * source.height); source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        for (index in pixels.indices) pixels[index] = Color.argb(Color.red(pixels[index]), 0x2d, 0x2d, 0x2d)
        return Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888)
    }

    fun renderCover(requestedStyle: CoverStyle, paperColor: String, view: String, includeCoinHole: Boolean, widthPx: Int): Bitmap {
        // The cache key includes the resolved paper id, so two paper strings that resolve to the
        // same paper share one entry.
        val style = requestedStyle.normalized(); val paperId = catalog.findPaperById(paperColor).id; val cacheKey = "$style:$paperId:$view:$includeCoinHole:$widthPx"; cache.get(cacheKey)?.let { return it }
        val color = catalog.colorEntries.first { it.getString("id") == style.colorway }
        val imprintEntry = catalog.imprintEntries.first { it.getString("id") == style.imprint }
        val inkEntry = catalog.inkEntries.first { it.getString("id") == style.ink }
        val surface = renderSurface(style, view, widthPx); val output = Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawBitmap(surface, 0f, 0f, paint)
        val year = style.resolvedImprintYear; val id = imprintEntry.getString("id"); val inkId = inkEntry.getString("id"); val colorId = color.getString("id")
        // The pressed imprint does not depend on view, width or paper, so it is cached apart from
        // the cover and reused across sizes.
        val pressedKey = "press:$id:$inkId:$colorId:$year"
        var imprintBitmap = cache.get(pressedKey)
        if (imprintBitmap == null) {
            val source = if (imprintEntry.getString("id") == "year") imprint.renderNumber(year) else catalog.loadBitmap(imprintEntry.getString("asset"))
            val leather = catalog.loadBitmap("leather/matte-grain.png"); val box = imprintEntry.getJSONObject("box")
            val texture = IntArray(source.width * source.height); source.getPixels(texture, 0, source.width, 0, 0, source.width, source.height)
            val leatherPixels = IntArray(leather.width * leather.height); leather.getPixels(leatherPixels, 0, leather.width, 0, 0, leather.width, leather.height)
            val leatherStyle = catalog.json.getJSONObject("leather"); val offset = leatherStyle.optJSONArray("offset"); val pigment = inkEntry.getString("finish") == "pigment"
            val ink = ColorResolver.doubleList(inkEntry.getJSONArray("tone")).toMutableList(); val key = ColorResolver.doubleList(color.getJSONArray("tone"))
            // Non-pigment inks are adjusted before pressing. For example, with a key tone of 0.80,
            // the first ink value drops by 0.105 and the second is scaled by 0.85; a key tone of
            // 0.72 or less drops the first value by only 0.06.
            if (!pigment) { ink[0] -= if (key[0] > 0.72) 0.105 else 0.06; ink[1] *= 0.85 }
            val inkTone = ColorResolver.copyList(ink); val keyTone = ColorResolver.copyList(key); val bg = if (color.getString("id") == "white") listOf(245.0, 245.0, 245.0) else listOf(255.0, 243.0, 230.0)
            // The three factors multiply to about 0.0204, so each fade channel moves the colorway
            // tone roughly 2% of the way toward the background color.
            val fade = (0 until 3).map { keyTone[it] + (bg[it] - keyTone[it]) * 0.008 * 0.110 / 0.043137254901960784 }; val grain = color.optJSONObject("grain")
            // The array is positional: box, leather size and offset, ink tone, fade, grain values,
            // and a last flag that is 0.0 for pigment and 1.0 otherwise. Grain falls back to 0.73,
            // 1.65 and 0.95 when the colorway has no grain object.
            val params = doubleArrayOf(
                box.getDouble("x"), box.getDouble("y"), box.getDouble("width"), box.getDouble("height"),
                leatherStyle.getInt("size").toDouble(), (offset?.getInt(0) ?: 0).toDouble(), (offset?.getInt(1) ?: 0).toDouble(),
                inkTone[0], inkTone[1], inkTone[2], fade[0], fade[1], fade[2],
                (grain?.getDouble("brightness") ?: 0.73), (grain?.getDouble("contrast") ?: 1.65), (grain?.getDouble("opacity") ?: 0.95),
                if (pigment) 0.0 else 1.0,
            )
            // On a null result the exception propagates, and nothing is written to either cache.
            val pixels = pressed(texture, source.width, source.height, leatherPixels, leather.width, leather.height, params) ?: throw IllegalArgumentException("Invalid imprint material")
            imprintBitmap = Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888)
            cache.put(pressedKey, imprintBitmap)
        }
        // Box coordinates are read in a 100 × 142 unit space and scaled to the surface size.
        val box = imprintEntry.getJSONObject("box"); val xRatio = surface.width / 100f; val yRatio = surface.height / 142f
        // The box is narrowed to 89% and centered on x = 52.857…. For example, width 40 becomes
        // 35.6 units, spanning 35.06 to 70.66.
        val boxWidth = box.getDouble("width") * 0.89; val left = 52.85714285714286 - boxWidth / 2
        // The clasp view gets no imprint. Vertical box edges are compressed by 132/148 before they
        // are scaled.
        if (!view.equals("clasp")) canvas.drawBitmap(imprintBitmap, null, RectF(left.toFloat() * xRatio, (box.getDouble("y") * 132.0 / 148.0).toFloat() * yRatio, (left + boxWidth).toFloat() * xRatio, ((box.getDouble("y") + box.getDouble("height")) * 132.0 / 148.0).toFloat() * yRatio), paint)
        // The coin is stretched over the whole surface. It is drawn only when includeCoinHole is
        // set and the view is not "front".
        if (!view.equals("front") && includeCoinHole) canvas.drawBitmap(getCoinBitmap(style.coin, style.coinColor), null, ColorResolver.fullRect(surface.width, surface.height), paint)
        cache.put(cacheKey, output); return output
    }

    /**
     * The open cover that lies behind the reader's spread: the "open" case view in [palette]'s
     * paper, without the coin, [OPEN_COVER_WIDTH] px wide.
     */
    fun render(style: CoverStyle, palette: app.notebook.ui.PaperPalette): Bitmap =
        renderCover(style, palette.id, "open", false, OPEN_COVER_WIDTH)

    /**
     * Returns null when no stitch entry has this id or when its color is JSON null. A malformed
     * color string makes Color.parseColor throw.
     */
    fun findColor(id: String): Int? = catalog.stitchEntries.firstOrNull { it.getString("id") == id }?.takeUnless { it.isNull("color") }?.getString("color")?.let(Color::parseColor)

    /**
     * A null widthPx keeps the photograph's own width, and "null" then becomes part of the cache
     * key.
     */
    fun renderSurface(requested: CoverStyle, view: String, widthPx: Int?): Bitmap {
        val style = requested.normalized(); val cacheKey = "surface:${style.colorway}:${style.stitchColor}:$view:$widthPx"; cache.get(cacheKey)?.let { return it }
        val color = catalog.colorEntries.first { it.getString("id") == style.colorway }
        // Any view other than front, open or clasp, including "closed", uses flatCaseAsset.
        val photograph = catalog.loadBitmap(color.getString(when (view) { "front" -> "flatFrontAsset"; "open" -> "flatOpenCaseAsset"; "clasp" -> "flatClaspAsset"; else -> "flatCaseAsset" }))
        // Height keeps the photograph's aspect ratio: a 1000 × 1420 photo at width 700 yields
        // height 994.
        val width = widthPx ?: photograph.width; val height = (photograph.height.toDouble() * width / photograph.width).roundToInt()
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); val canvas = Canvas(output)
        canvas.drawBitmap(photograph, null, RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)
        if (view == "closed" || view == "front") {
            val left = output.width * 0.057142857f; val right = output.width * 0.94285715f; val end = right * 0.20f + left; val tone = if (style.isLightColorway) 0.72 else 1.0
            // The gradient runs from 5.7% of the width to 20% of the right edge past that point,
            // stopping at 132/142 of the height. SRC_ATOP limits it to pixels that are already
            // opaque, so transparent areas of the photograph stay clear.
            canvas.drawRect(left, 0f, end, output.height * 132f / 142f, Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = LinearGradient(left, 0f, end, 0f, intArrayOf(gradientColor(tone, 0.100, false), gradientColor(tone, 0.025, false), gradientColor(tone, 0.025, true), gradientColor(tone, 0.008, true), gradientColor(tone, 0.000, true), gradientColor(tone, 0.000, true)), floatArrayOf(0f, 0.08f, 0.23f, 0.40f, 0.65f, 1f), Shader.TileMode.CLAMP); xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) })
        }
        val stitch = findColor(style.stitchColor)
        if (stitch != null) {
            val item = catalog.stitchEntries.first { it.getString("id") == style.stitchColor }
            val directory = item.optString("maskDirectory", "stitches")
            // SRC_IN recolors the mask's opaque pixels with the stitch color and keeps its alpha.
            // Entries without maskDirectory read from "stitches".
            canvas.drawBitmap(catalog.loadBitmap("$directory/$view.webp"), null, RectF(0f, 0f, width.toFloat(), height.toFloat()), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { colorFilter = PorterDuffColorFilter(stitch, PorterDuff.Mode.SRC_IN) })
        }
        cache.put(cacheKey, output); return output
    }
}

// The catalog's JSON lists, as the asset constructor of NotebookStyle fills them.
@Suppress("UNCHECKED_CAST") private val NotebookStyle.colorEntries: List<org.json.JSONObject> get() = colors as List<org.json.JSONObject>
@Suppress("UNCHECKED_CAST") private val NotebookStyle.imprintEntries: List<org.json.JSONObject> get() = imprints as List<org.json.JSONObject>
@Suppress("UNCHECKED_CAST") private val NotebookStyle.inkEntries: List<org.json.JSONObject> get() = inks as List<org.json.JSONObject>
@Suppress("UNCHECKED_CAST") private val NotebookStyle.stitchEntries: List<org.json.JSONObject> get() = stitchColors as List<org.json.JSONObject>
