/*
 * Renders mood icons as bitmaps from asset images. renderFace tints a face shape with a colour and
 * lays a diagonal light-to-dark gradient over it, and renderMood draws a line-art core on top of
 * that face. Both results share one LRU cache under prefixed keys. Both methods lock this object,
 * so the call from renderMood into renderFace reenters the same monitor. bindFace shows a rendered
 * face in an ImageView.
 */
package app.mood

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.widget.ImageView
import app.dispatch4.AppUtils
import app.math.MathUtils
import app.notebook.ui.BitmapLruCache
import com.bumptech.glide.Glide
import java.io.IOException
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

object MoodBitmapRenderer {
    /**
     * Face and mood entries share this cache, and the face: and mood: key prefixes keep them
     * apart.
     */
    val cache = BitmapLruCache(1024 * 1024 * 4, 5)

    fun renderMood(moodData: MoodData): Bitmap? {
        synchronized(this) {
            val cacheKey =
                "mood:${moodData.getCoreAssetPath(true)}:${moodData.getFillFaceAssetPath()}:${moodData.getColorInt()}"
            (cache.get(cacheKey) as Bitmap?)?.takeIf { !it.isRecycled }?.let {
                return it
            }

            val bgBitmap = renderFace(moodData.getColorInt(), moodData.getFillFaceAssetPath()) ?: return null
            val coreBitmap = loadAssetBitmap(moodData.getCoreAssetPath(true)) ?: return null

            val resultBitmap = Bitmap.createBitmap(bgBitmap.width, bgBitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resultBitmap)
            val paint = Paint(3)
            canvas.drawBitmap(bgBitmap, 0f, 0f, paint)
            // The core is scaled to fill the face bitmap's full bounds, so the two assets need not
            // be the same size.
            canvas.drawBitmap(
                coreBitmap,
                null,
                RectF(0f, 0f, bgBitmap.width.toFloat(), bgBitmap.height.toFloat()),
                paint
            )

            cache.put(cacheKey, resultBitmap)
            return resultBitmap
        }
    }

    fun loadAssetBitmap(assetPath: String): Bitmap? {
        return try {
            AppUtils.context.assets.open(assetPath.removePrefix("file:///android_asset/"))
                .use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                }
        } catch (e: IOException) {
            null
        }
    }

    fun renderFace(colorInt: Int, assetPath: String): Bitmap? {
        synchronized(this) {
            val cacheKey = "face:$assetPath:$colorInt"
            (cache.get(cacheKey) as Bitmap?)?.takeIf { !it.isRecycled }?.let {
                return it
            }

            val faceBitmap = loadAssetBitmap(assetPath) ?: return null
            val renderedFace = Bitmap.createBitmap(
                faceBitmap.width,
                faceBitmap.height,
                Bitmap.Config.ARGB_8888
            )
            val faceCanvas = Canvas(renderedFace)
            faceCanvas.drawBitmap(
                faceBitmap,
                0f,
                0f,
                Paint(3).apply {
                    // SRC_IN keeps the face's alpha but replaces its colour, which gives a solid
                    // shape in colorInt.
                    colorFilter = PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
                }
            )

            val desaturatedAlpha = MathUtils.clampColorChannel(12.622499f)

            // The last gradient stop is the mood colour with each channel scaled to 36%; for
            // example, red 200 becomes 72.
            val bottomColor = Color.argb(
                desaturatedAlpha,
                MathUtils.clampColorChannel(Color.red(colorInt) * 0.36f),
                MathUtils.clampColorChannel(Color.green(colorInt) * 0.36f),
                MathUtils.clampColorChannel(Color.blue(colorInt) * 0.36f)
            )

            // At 153 degrees the direction is about (0.454, 0.891). On a 100x100 face, halfSpan is
            // about 67.3, so the gradient runs from about (19.5, -9.9) to (80.5, 109.9), mostly
            // top to bottom with a slight tilt to the right.
            val angleRad = Math.toRadians(153.0)
            val directionX = sin(angleRad).toFloat()
            val directionY = -cos(angleRad).toFloat()
            val vectorWidth = faceBitmap.width * directionX
            val vectorHeight = faceBitmap.height * directionY
            val halfSpan = (abs(vectorWidth) + abs(vectorHeight)) / 2.0f
            val midX = faceBitmap.width / 2.0f
            val midY = faceBitmap.height / 2.0f

            renderedFace.apply {
                faceCanvas.drawRect(
                    0f,
                    0f,
                    faceBitmap.width.toFloat(),
                    faceBitmap.height.toFloat(),
                    Paint(1).apply {
                        shader = LinearGradient(
                            midX - directionX * halfSpan,
                            midY - directionY * halfSpan,
                            midX + directionX * halfSpan,
                            midY + directionY * halfSpan,
                            intArrayOf(
                                Color.argb(MathUtils.clampColorChannel(163.9395f), 255, 255, 255),
                                Color.argb(MathUtils.clampColorChannel(31.518f), 255, 255, 255),
                                Color.argb(0, 255, 255, 255),
                                bottomColor
                            ),
                            floatArrayOf(0.0f, 0.35f, 0.6f, 1.0f),
                            Shader.TileMode.CLAMP
                        )
                        // SRC_ATOP draws the gradient only where the tinted face already has
                        // alpha, so transparent corners stay clear.
                        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                    }
                )
            }

            cache.put(cacheKey, renderedFace)
            return renderedFace
        }
    }

    fun bindFace(imageView: ImageView, colorInt: Int, assetPath: String) {
        // Clearing any pending Glide request stops it from replacing this bitmap later. Dropping
        // the tint and colour filter keeps the rendered colours. A null render clears the image.
        Glide.with(imageView).clear(imageView)
        imageView.setImageTintList(null)
        imageView.clearColorFilter()
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setImageBitmap(renderFace(colorInt, assetPath))
    }
}
