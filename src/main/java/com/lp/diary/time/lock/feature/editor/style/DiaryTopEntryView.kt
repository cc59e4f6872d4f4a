/*
 * Shows a mood face with a smaller artwork image centered on top of it, as one accessible entry
 * that dims until it is marked populated. Both layers move and resize together. The face is drawn
 * from a bitmap into a square centered in its own bounds, and that square follows the artwork size
 * through setArtworkSize.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.lp.diary.time.lock.R
import app.mood.MoodBitmapRenderer
import app.util5.AppUtils
import kotlin.math.roundToInt
import kotlin.math.sqrt

class DiaryTopEntryView(context: Context) : FrameLayout(context) {
    val moodFace = MoodFaceView(context)
    val artworkView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }
    val artworkUri = "file:///android_asset/mood/line/bold/line_core_mood_1.png"
    /**
     * Decoded synchronously when the view is built; use closes the asset stream even if decoding
     * throws.
     */
    val artworkBitmap = context.assets.open("mood/line/bold/line_core_mood_1.png").use(BitmapFactory::decodeStream)
    var imagePath = "file:///android_asset/mood/line/bold/line_core_mood_1.png"

    init {
        addView(moodFace, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(artworkView, LayoutParams(AppUtils.dpToPx(34), AppUtils.dpToPx(34), Gravity.CENTER))
        artworkView.setImageBitmap(artworkBitmap)
        contentDescription = context.getString(R.string.diary_detail_entry_needs_mood_accessibility)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        // Starts dimmed, so a new entry looks unfilled until setPopulated(true) is called.
        setPopulated(false)
    }
    fun translate(x: Float, y: Float) {
        // Both layers get the same offset, so the artwork stays centered over the face.
        listOf(moodFace, artworkView).forEach { targetView ->
            targetView.translationX = x
            targetView.translationY = y
        }
    }

    fun setArtworkSize(sizePx: Int) {
        // Returns before touching the face when the artwork already has this size, so the face
        // size changes only on calls that also change the artwork size.
        if (artworkView.layoutParams.width == sizePx && artworkView.layoutParams.height == sizePx) return
        if (moodFace.faceSize != sizePx) {
            moodFace.faceSize = sizePx
            moodFace.invalidate()
        }
        artworkView.layoutParams = LayoutParams(sizePx, sizePx, Gravity.CENTER)
    }

    // Averages the default artwork size with the face diameter that fits the date height.
    fun setArtworkSizeForDateHeight(dateHeightPx: Float) {
        // With a date height of 20 px this gives 20 × 1.414 / 0.83 ≈ 34.08; if dpToPx(34) were
        // 102, the size becomes (34.08 + 102) / 2 ≈ 68.04, rounded to 68.
        val fittedFaceDiameter = dateHeightPx * sqrt(2f) / 0.83f
        setArtworkSize(((fittedFaceDiameter + AppUtils.dpToPx(34)) / 2f).roundToInt())
    }

    fun setPopulated(isPopulated: Boolean) {
        // Alpha on the FrameLayout fades the face and the artwork together.
        alpha = if (isPopulated) 1f else 0.45f
    }

    /**
     * Draws a single filled face bitmap scaled into a faceSize square; it is hidden from
     * accessibility so only the parent entry is announced.
     */
    class MoodFaceView(context: Context) : View(context) {
        var faceSize = AppUtils.dpToPx(34)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        var faceFill = Color.rgb(188, 235, 216)
        var faceBitmap: Bitmap? = null

        val bounds = RectF()

        init {
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            faceBitmap = MoodBitmapRenderer.renderFace(
                faceFill,
                "file:///android_asset/mood/line/line_mood_fill_face.png"
            )

            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Integer division happens before the float conversion, so with width 101 and faceSize
            // 34 the left edge is 33, not 33.5.
            val left = ((width - faceSize) / 2).toFloat()
            val top = ((height - faceSize) / 2).toFloat()
            bounds.set(left, top, left + faceSize, top + faceSize)

            // A null source rect scales the whole bitmap into bounds; nothing is drawn while
            // faceBitmap is null.
            faceBitmap?.let { canvas.drawBitmap(it, null, bounds, paint) }
        }
    }
}
