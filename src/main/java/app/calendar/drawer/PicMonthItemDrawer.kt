/*
 * Draws each in-month day cell of a month calendar as a circular picture with the day number on
 * top. drawItem and drawSelectedBackground send days with a scheme to drawSelectedBitmap, which
 * draws that day's own bitmap from monthView.a.g when one exists and otherwise falls back to
 * drawCircleBitmap. drawCircleBitmap draws a tinted, square-cropped copy of a background drawable.
 * Every path records in selectionMap whether a picture was drawn for the day, and drawDayText
 * reads that map to pick the number's color. So, within a pass, a day's background call has to run
 * before its drawDayText. The tinted 200px bitmaps and the decoded background are built lazily and
 * reused until recycled.
 */
package app.calendar.drawer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.Log
import app.util5.AppUtils
import com.haibin.calendarview.Calendar
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.calendar.custom.CustomMonthView
import drawer.CalendarRenderer
import com.haibin.calendarview.CalendarStyle
import app.common2.DateTimeHelper.Companion.dayStartMillis
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.dpToPxFloat
import kotlin.math.min

/**
 * itemWidth and itemHeight are one cell's size in pixels. Every circle is centered in the cell and
 * sized from itemWidth.
 */
class PicMonthItemDrawer(
    context: Context,
    private val style: CalendarStyle,
    private val itemWidth: Int,
    private val itemHeight: Int,
    private val monthView: CustomMonthView
) : CalendarRenderer {

    /**
     * Its text size is copied in updateStyle and its color is set from style.k in applyStyle.
     */
    private val dayPaint = Paint()

    /**
     * The red set in init is replaced by style.b as soon as applyStyle runs.
     */
    private val highlightPaint = Paint()

    // Per day start: whether a picture was drawn for that day.
    private val selectionMap = LinkedHashMap<Long,Boolean>()

    /**
     * Sets the fixed flags of the two paint fields. Their colors are overwritten later by
     * applyStyle.
     */
    init {
        Paint().apply {
            textSize = dpToPxFloat(8)
            color = Color.WHITE
            isAntiAlias = true
            isFakeBoldText = true
        }
        dayPaint.apply {
            color = -12018177
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }

        val schemeTextPaint = Paint().apply {
            isAntiAlias = true
            this.style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
            color = Color.WHITE
        }

        val lunarTextPaint = Paint().apply {
            isAntiAlias = true
            this.style = Paint.Style.FILL
            color = -1381654
        }

        highlightPaint.apply {
            isAntiAlias = true
            this.style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            color = Color.RED
        }

    }

    /**
     * Reapplies the style given to the constructor, not a newly passed one, and then matches
     * dayPaint's text size to monthView.d.
     */
    override fun updateStyle() {
        applyStyle(style)
        dayPaint.textSize = monthView.d.textSize
        val baseDimension = min(itemWidth, itemHeight)
    }

    /**
     * Skips days outside the shown month. The number is centered horizontally, and its baseline
     * sits monthView.r below y, raised by 1dp.
     */
    override fun drawDayText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        if (!calendar.isCurrentMonth) return
        val textX = x + itemWidth / 2
        val textY = (y.toFloat() + monthView.r.toFloat()) - dpToPx(1)
        val dayStart = dayStartMillis(calendar.timeInMillis)
        // This is null when no background call has recorded the day yet in this drawer's lifetime.
        // In that case the scheme and plain branches decide the color.
        val isFinished = selectionMap[dayStart]
        // A drawn picture outranks a scheme, and selection outranks everything with style.g. For
        // example, an unselected current day with a picture gets style.p. The same day with
        // neither a picture nor a scheme gets style.h.
        monthView.b.color =
            when {
                isFinished == true -> {
                    if (isSelected) style.g else if (calendar.isCurrentDay) style.p else style.q
                }
                hasScheme -> if (isSelected) style.g else style.t
                else -> if (isSelected) style.g else if (calendar.isCurrentDay) style.h else style.d
            }
        canvas.drawText(calendar.day.toString(), textX.toFloat(), textY, monthView.b)
    }

    /**
     * Pushes the style's colors into monthView's paints. It also resets monthView.b to full alpha,
     * the default typeface and fake bold, because drawDayText rewrites only that paint's color.
     */
    override fun applyStyle(style: CalendarStyle) {
        monthView.l.color = style.h
        highlightPaint.color = style.b
        monthView.i.color = style.f
        monthView.k.color = style.g
        monthView.b.color = style.d
        monthView.b.alpha = 255
        monthView.b.typeface = Typeface.DEFAULT
        monthView.b.isFakeBoldText = true
        monthView.d.color = style.i
        monthView.c.color = style.e
        monthView.f.color = style.e
        dayPaint.color = style.k
        monthView.g.color = style.i
        monthView.e.color = style.g
        monthView.m.color = style.f
    }

    /**
     * Only scheme days get a drawing here. Other days are just marked as having no picture. The
     * radius is 40% of itemWidth: a 100px-wide cell gives a 40px radius, so the circle is 80px
     * across.
     */
    override fun drawSelectedBackground(
        canvas: Canvas?,
        calendar: Calendar?,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ) {
        if (calendar == null || !calendar.isCurrentMonth) return
        val centerX = x + itemWidth / 2
        val centerY = y + itemHeight / 2
        val radius = itemWidth * 0.8f / 2.0f
        if (hasScheme) {
            drawSelectedBitmap(canvas, calendar, centerX,centerY,radius,false)
        } else {
            calendar?.let {
                // The guard above already ruled out a null calendar, so this block runs for every
                // day that gets this far.
                val dayStart = dayStartMillis(it.timeInMillis)
                selectionMap.put(dayStart,false)
            }
        }
    }

    /**
     * Empty cells are left undrawn.
     */
    override fun drawBlank(
        canvas: Canvas,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ) {
    }

    /**
     * Passes selected = true, so fallback circles use the style.f tint, with no extra alpha and no
     * todayBitmap overlay.
     */
    override fun drawItem(
        canvas: Canvas,
        calendar: Calendar?,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ) {
        if (calendar == null || !calendar.isCurrentMonth) return
        val centerX = x + itemWidth / 2
        val centerY = y + itemHeight / 2
        val radius = itemWidth * 0.8f / 2.0f

        if (hasScheme) {
            drawSelectedBitmap(canvas, calendar, centerX,centerY,radius,true)
        } else {
            drawCircleBitmap(canvas, calendar, centerX, centerY, radius, true)

        }

    }

    /**
     * The tint is style.f when selected and style.r otherwise. Each flag has its own cached
     * bitmap, and a cached bitmap keeps the tint it was built with until it is recycled.
     */
    private fun drawCircleBitmap(canvas: Canvas?, calendar: Calendar?, cx: Int, cy: Int, radius: Float, selected:Boolean) {
        val color = if(selected) style.f else style.r

        var bitmap = if(!selected) monthBitmap else selectedBitmap

        if(bitmap != null && !bitmap.isRecycled){

        }else{
            // The tinted image is built at 200x200 and then scaled into each cell's circle box
            // when drawn.
            val size  = 200
            bitmap = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888)
            val picCanvas = Canvas(bitmap)
            val dstRectF = RectF(0f,0f,size.toFloat(),size.toFloat())
            val paint = Paint().apply {
                isAntiAlias = true
            }
            val bk = loadBackground()
            // The source is cropped to its centered square, so the picture is not stretched into
            // the square target.
            val src = bk.run { Rect(0,0,width,height) }.squareRect()
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)

            val rgb = listOf(r, g, b)
            // Replaces the background's color with the given one, keeping its alpha
            val matrix = floatArrayOf(
                0f, 0f, 0f, 0f, rgb[0].toFloat(),
                0f, 0f, 0f, 0f, rgb[1].toFloat(),
                0f, 0f, 0f, 0f, rgb[2].toFloat(),
                0f, 0f, 0f, 1f, 0f
            )
            // The matrix ignores the source's RGB values. For example, a source pixel with alpha
            // 128 becomes (r, g, b, 128), which keeps the drawable's shape while taking on the
            // tint.
            paint.colorFilter = ColorMatrixColorFilter(matrix)

            picCanvas.run {
                drawBitmap(bk,src,dstRectF,paint)
            }
            if(!selected){
                monthBitmap = bitmap
            }else{
                selectedBitmap = bitmap
            }
        }

        val w = bitmap.width
        val h = bitmap.height
        val src = Rect(0,0,w,h)

        val cx = cx.toFloat()
        val cy = cy.toFloat()
        val radius = radius + 0f
        // The target is a square with sides of twice the radius, centered on the cell center.
        val dstRectF = RectF(cx-radius,cy-radius,cx+radius,cy+radius)
        val paint =  Paint().apply {
            isAntiAlias = true
            if(!selected){
                // Only unselected circles are faded, using style.s as their alpha.
                alpha = this@PicMonthItemDrawer.style.s
            }
        }

        canvas?.run {
            drawBitmap(bitmap,src,dstRectF,paint)
        }

        // Records that no picture was drawn, so drawDayText uses the non-picture colors for this
        // day.
        calendar?.let {
            val dayStart = dayStartMillis(it.timeInMillis)
            val value = selectionMap.put(dayStart,false)
        }
    }

    private var monthBitmap:Bitmap? = null

    private var selectedBitmap:Bitmap? = null

    /**
     * Looks up the day's bitmap by its day-start millis. The day is marked false first, so both
     * fallback paths leave it false. It is set to true only when a bitmap is found.
     */
    private fun drawSelectedBitmap(canvas: Canvas?, calendar: Calendar?, cx: Int, cy: Int, radius: Float, selected: Boolean) {
        val dayStart = calendar?.timeInMillis?.run { dayStartMillis(this) }

        if(dayStart == null) return

        selectionMap.put(dayStart,false)

        // If monthView.a.g is null, or it holds no entry for this day, the tinted circle is drawn
        // instead.
        val bitmaps = monthView.a.g
        if(bitmaps == null){
            drawCircleBitmap(canvas, calendar, cx, cy, radius, selected)
            return
        }else{
            val dstSrc = bitmaps.get(dayStart)
            if(dstSrc == null){
                drawCircleBitmap(canvas, calendar, cx, cy, radius, selected)
                return
            }else{
                selectionMap.put(dayStart,true)
                val src = Rect(0,0,dstSrc.width,dstSrc.height)

                val cx = cx.toFloat()
                val cy = cy.toFloat()
                val radius = radius + 0f

                val left = cx-radius
                val top = cy -radius
                Log.i("PicMonthItemDrawer","${Thread.currentThread().name}:onDrawUnSelected: cx:${cx.toInt()} cy:${cy.toInt()} left:$left top:$top")
                val dstRectF = RectF(cx-radius,cy-radius,cx+radius,cy+radius)
                val paint =  Paint().apply {
                    isAntiAlias = true
                }

                canvas?.run {
                    drawBitmap(dstSrc,src,dstRectF,paint)
                }

                // For selected days, a style.f-tinted overlay is drawn on top of the picture. At
                // alpha 210 of 255 it is about 82% opaque, so the picture still shows faintly
                // through.
                if(selected){

                    val color = style.f

                    val size  = 200
                    // Reuses todayBitmap if it exists and is not recycled. Otherwise it builds a
                    // new one and caches it.
                    val bitmap = run {
                        todayBitmap?.let {
                            if(!it.isRecycled){
                                return@run it
                            }
                        }
                        return@run Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888).also {
                            val bitmap = it

                            val picCanvas = Canvas(bitmap)
                            val dstRectF = RectF(0f,0f,size.toFloat(),size.toFloat())
                            val paint = Paint().apply {
                                isAntiAlias = true
                            }
                            val bk = loadBackground()
                            val src = bk.run { Rect(0,0,width,height) }.squareRect()
                            val r = Color.red(color)
                            val g = Color.green(color)
                            val b = Color.blue(color)

                            val rgb = listOf(r, g, b)
                            // Replaces the background's color with the given one, keeping its alpha
                            val matrix = floatArrayOf(
                                0f, 0f, 0f, 0f, rgb[0].toFloat(),
                                0f, 0f, 0f, 0f, rgb[1].toFloat(),
                                0f, 0f, 0f, 0f, rgb[2].toFloat(),
                                0f, 0f, 0f, 1f, 0f
                            )
                            paint.colorFilter = ColorMatrixColorFilter(matrix)
                            paint.alpha = 210

                            picCanvas.run {
                                drawBitmap(bk,src,dstRectF,paint)
                            }

                            todayBitmap = it
                        }
                    }

                    val w = bitmap.width
                    val h = bitmap.height
                    val src = Rect(0,0,w,h)

                    val dstRectF = RectF(cx-radius,cy-radius,cx+radius,cy+radius)
                    val paint =  Paint().apply {
                        isAntiAlias = true
                    }

                    canvas?.run {
                        drawBitmap(bitmap,src,dstRectF,paint)
                    }
                }

                return

            }
        }

    }

    /**
     * Shared by all selected picture days. It keeps the tint and alpha it was first built with.
     */
    private var todayBitmap:Bitmap? = null

    /**
     * Can be set from outside. loadBackground fills it lazily and replaces it if it has been
     * recycled.
     */
    var background:Bitmap? = null

    /**
     * Decodes R.drawable.letter_empty through AppUtils.context only when there is no usable cached
     * bitmap, then stores the result for the three tinted caches to share.
     */
    private fun loadBackground(): Bitmap {
        val background = background
        if(background!= null && !background.isRecycled){
            return background
        }else{
            val background = AppUtils.context.run {
                BitmapFactory.decodeResource(resources,R.drawable.letter_empty)
            }

            this.background = background
            return background
        }
    }

}

/**
 * Returns the largest square centered inside this Rect. For example, Rect(0,0,300,200) gives a
 * side of 200, a left of 50 and a top of 0, which yields Rect(50,0,250,200).
 */
fun Rect.squareRect():Rect{
    val width = width()
    val height = height()
    val galleryRectSideLength = min(width,height)
    val left: Int = (width - galleryRectSideLength) / 2 + this.left
    val top: Int = (height - galleryRectSideLength) / 2 + this.top

    val right: Int = (left + galleryRectSideLength)
    val bottom: Int = (top + galleryRectSideLength)
    return Rect(left, top, right, bottom)
}
