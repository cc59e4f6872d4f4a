/*
 * Draws a small schematic diary page on a 100 by 67 unit grid, scaled to fit the view, with the
 * mood face in the header only while moodAtTop is set. The style given at construction picks the
 * body pattern: bulleted lines for LINES, a two-row grid of short items for COMPACT, and nothing
 * extra otherwise. Setting moodAtTop redraws the view. Both bitmaps are loaded once when the view
 * is built and reused on every draw.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import kotlin.math.min
import app.mood.MoodBitmapRenderer
import app.util.Helpers

class MoodPreviewView(
    activity: DiaryPageStyleActivity,
    val style: DiaryPageStyle,
    val dark: Boolean,
) : View(activity) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val fillBitmap = MoodBitmapRenderer.renderFace(Color.rgb(188, 235, 216), "file:///android_asset/mood/line/line_mood_fill_face.png")
    val coreBitmap = activity.assets.open("mood/line/bold/line_core_mood_1.png").use(BitmapFactory::decodeStream)
    var moodAtTop = false
        set(value) {
            field = value
            invalidate()
        }

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onDraw(canvas: Canvas) {
        // Fits the whole grid inside the view; for example a 300 by 100 view gives min(3, 1.49),
        // about 1.49.
        val scale = min(this.width.toFloat() / 100f, this.height.toFloat() / 67f)
        canvas.save()
        // Centres horizontally; in the 300 px example the 149 px page leaves about 75 px on each
        // side.
        canvas.translate(
            (this.width.toFloat() - 100f * scale) / 2f,
            Helpers.solveForFactor(scale, 67f, this.height.toFloat(), 2f),
        )
        canvas.scale(scale, scale)
        val cardSurface = if (dark) Color.rgb(20, 20, 22) else Color.rgb(247, 247, 249)

        val accent = if (dark) Color.rgb(90, 90, 95) else Color.rgb(210, 210, 215)
        val line = if (dark) Color.rgb(120, 120, 126) else Color.rgb(178, 178, 184)
        paint.color = cardSurface
        canvas.drawRoundRect(0f, 0f, 100f, 67f, 4f, 4f, paint)
        drawBar(canvas, 8f, 8f, 13f, 3f, accent)
        drawBar(canvas, 8f, 13f, 20f, 2f, accent)
        if (moodAtTop) {
            val mood = RectF(78f, 7f, 91f, 20f)
            // The fill bitmap may be null and is then skipped, while the core face is always drawn
            // over it in the same rectangle.
            fillBitmap?.let { canvas.drawBitmap(it, null, mood, paint) }
            canvas.drawBitmap(coreBitmap, null, mood, paint)
        }
        drawBar(canvas, 8f, 24f, 46f, 3f, accent)
        drawBar(canvas, 8f, 31f, 80f, 2f, accent)
        drawBar(canvas, 8f, 37f, 65f, 2f, accent)
        if (style == DiaryPageStyle.LINES) {
            // Five rows with mood at the top and six without, each 3.5 units apart, with text
            // widths cycling 35, 44 and 53 through index % 3.
            val lineCount = if (moodAtTop) 5 else 6
            repeat(lineCount) { index ->
                drawBar(canvas, 8f, 44f + index * 3.5f, 2.5f, 2.5f, line)
                drawBar(canvas, 15f, 44f + index * 3.5f, 35f + (index % 3) * 9f, 2f, line)
            }
        }
        if (style == DiaryPageStyle.COMPACT) {
            // Dropping the first pair with mood at the top leaves five items, so index 3 becomes
            // (45,55) instead of (8,55), and that item gets the wider 24-unit bar.
            listOf(8f to 45f, 38f to 45f, 67f to 45f, 8f to 55f, 45f to 55f, 78f to 55f).drop(if (moodAtTop) 1 else 0).forEachIndexed { index, (x, y) ->
                drawBar(canvas, x, y, 3f, 3f, line)
                drawBar(canvas, x + 6f, y, if (index == 3) 24f else 14f, 2.5f, line)
            }
        }
        // Undoes the translate and scale so later drawing by the framework is not affected.
        canvas.restore()
    }

    private fun drawBar(canvas: Canvas, x: Float, y: Float, width: Float, height: Float, color: Int) {
        paint.color = color
        canvas.drawRoundRect(x, y, x + width, y + height, 1.5f, 1.5f, paint)
    }
}
