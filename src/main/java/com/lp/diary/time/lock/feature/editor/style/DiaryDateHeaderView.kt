/*
 * Builds a diary entry's date header in one of two forms, with a mood artwork entry placed beside
 * it. The classic form is an inflated block with the day number, weekday and year.month. The flow
 * form is a formatted date plus a weekday·time line. bind() fills every child, chooses which are
 * visible from dateStyle and hasMood, then calls requestLayout(). onMeasure() sizes the children
 * and caches stacked, contentWidth and contentHeight, which onLayout() reads, so measure must run
 * before layout. In the classic form the artwork is sized from the day number's glyph height and
 * centred on it; in the flow form it follows the end of the text, mirrored for RTL.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.content.Context
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.core.impl.I_2
import app.util6.ArchiveUtils
import com.lp.diary.time.lock.R
import com.tencent.mm.opensdk.modelbiz.a_2
import app.common.util.AppContextProvider
import app.common2.DateTimeHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import app.mood.MoodBitmapRenderer
import mood.loader.MoodLoaderManager
import app.util5.AppUtils

/**
 * All four children are added once in init and are then only switched between VISIBLE and GONE by
 * bind().
 */
class DiaryDateHeaderView(context: Context) : ViewGroup(context) {
    /**
     * Inflated with attachToRoot false because init adds it to this group itself.
     */
    val classicView: View = LayoutInflater.from(context).inflate(R.layout.view_diary_date, this, false)
    /**
     * Single line with end ellipsis, so onMeasure can compare plain one-line widths when deciding
     * whether to stack the date and time.
     */
    val dateText = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f); includeFontPadding = false; minHeight = AppUtils.dpToPx(19.5f); gravity = Gravity.CENTER_VERTICAL; maxLines = 1; ellipsize = TextUtils.TruncateAt.END }
    val timeText = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f); includeFontPadding = false; minHeight = AppUtils.dpToPx(18); gravity = Gravity.CENTER_VERTICAL; maxLines = 1; ellipsize = TextUtils.TruncateAt.END }
    val entry = DiaryTopEntryView(context)
    /**
     * hasMood controls both the entry's visibility and, in the flow style, the 27dp reserved for
     * it in onMeasure. The JvmName on the setter stops it clashing with setOnDateClick() below,
     * which has the same JVM signature.
     */
    var dateStyle = DiaryDateStyle.CLASSIC; var dateEditable = true; @set:JvmName("setOnDateClickValue") var onDateClick: Function0<Any?>? = null; private var hasMood = false
    /**
     * Written only by the flow branch of onMeasure and read by onLayout; while the classic style
     * is shown they keep stale values.
     */
    private var stacked = false; private var contentWidth = 0; private var contentHeight = 0
    /**
     * Reused scratch objects, so measuring and placing the day number does not allocate these on
     * every pass.
     */
    private val textRect = Rect()
    private val boundsRect = Rect()
    private val textPath = Path()
    private val textBounds = RectF()

    fun setOnDateClick(action: Function0<Any?>?) { onDateClick = action }

    /**
     * The listener reads onDateClick when clicked, so reassigning the callback later takes effect
     * without registering again.
     */
    init { addView(classicView); addView(dateText); addView(timeText); addView(entry); setOnClickListener { onDateClick?.invoke() } }

    fun bind(date: Long, dateStyle: DiaryDateStyle, metadataStyle: DiaryPageStyle, accent: Int, moodIds: String, pinned: Boolean, filteredMood: Boolean, loadLive: Boolean) {
        // hasMood is true only when filteredMood is set and either loadLive is true or a mood
        // matches moodIds. For example, filteredMood true, loadLive false and no match hides the
        // entry.
        this.dateStyle = dateStyle; hasMood = if (filteredMood) (loadLive || MoodLoaderManager.findMoodByTagIds(moodIds) != null) else false
        val dateTime = DateTimeHelper.toDateInfo(Date(date))
        classicView.findViewById<TextView>(R.id.tv_diary_date_day).apply { text = dateTime.day.toString(); setTextColor(accent) }
        classicView.findViewById<TextView>(R.id.tv_diary_date_week).apply { text = DateTimeHelper.getWeekLabel(dateTime.dayOfWeek); setTextColor(accent) }
        classicView.findViewById<TextView>(R.id.tv_diary_date_ym).apply { text = "${dateTime.year}.${dateTime.month}"; setTextColor(accent) }
        // getBestDateTimePattern reorders the yMMMd skeleton for the default locale, so year,
        // month and day appear in the order that locale uses.
        val dateFmt = SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "yMMMd"), Locale.getDefault())
        dateText.text = dateFmt.format(Date(date)); timeText.text = "${DateTimeHelper.getWeekLabel(dateTime.dayOfWeek)}  ·  ${SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(date))}"
        dateText.setTextColor(accent); timeText.setTextColor(accent)
        // CLASSIC shows only the inflated block and FLOW shows only the two texts; any other style
        // value leaves all three GONE.
        classicView.visibility = if (this.dateStyle == DiaryDateStyle.CLASSIC) VISIBLE else GONE
        dateText.visibility = if (this.dateStyle == DiaryDateStyle.FLOW) VISIBLE else GONE; timeText.visibility = dateText.visibility
        entry.visibility = if (hasMood) VISIBLE else GONE
        // 15dp suits the small flow text; the classic size is replaced in onMeasure once the day
        // number's glyph height is known.
        entry.setArtworkSize(AppUtils.dpToPx(if (this.dateStyle == DiaryDateStyle.FLOW) 15 else 34))
        // Falls back to happyMood(), so the face colour and artwork are always set, even while the
        // entry is hidden.
        val moodData = (MoodLoaderManager.findMoodByTagIds(moodIds) ?: MoodLoaderManager.happyMood())
        val moodColor = moodData.getColorInt()
        // The face bitmap is re-rendered only when the mood colour changes, so rebinding with the
        // same mood skips the render.
        entry.moodFace.apply { if (faceFill != moodColor) { faceFill = moodColor; faceBitmap = MoodBitmapRenderer.renderFace(moodColor, "file:///android_asset/mood/line/line_mood_fill_face.png"); invalidate() } }
        val path = moodData.getCoreAssetPath(true)
        // The bitmap is set only when the asset path changes; a path equal to artworkUri reuses
        // the already held artworkBitmap instead of loading it again.
        if (entry.imagePath != path) { entry.imagePath = path; entry.artworkView.setImageBitmap(if (path == entry.artworkUri) entry.artworkBitmap else AppContextProvider.loadBitmap(path)) }
        entry.setPopulated(pinned)
        // Flow reads both visible lines; classic reads year.month.day followed by the weekday
        // label.
        contentDescription = if (this.dateStyle == DiaryDateStyle.FLOW) "${dateText.text} ${timeText.text}" else a_2.m(StringBuilder().append(dateTime.year).append(".").append(dateTime.month).append(".").append(dateTime.day), " ", DateTimeHelper.getWeekLabel(dateTime.dayOfWeek))
        // Style, mood visibility and text widths may all change the measured size, so a fresh
        // measure is needed.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val totalWidth = MeasureSpec.getSize(widthMeasureSpec)
        // The max with 1 keeps the AT_MOST specs below valid when the spec width is 0 or smaller
        // than the reserve. For example, 300px at density 2 leaves 300 − 54 = 246px for text.
        val textWidth = Math.max(1, totalWidth - if (hasMood && dateStyle == DiaryDateStyle.FLOW) AppUtils.dpToPx(27) else 0)
        if (dateStyle == DiaryDateStyle.CLASSIC) {
            // Exact width and unbounded height make the block report its natural height.
            classicView.measure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            // Size the artwork after the real glyph height of the day number
            val textView = classicView.findViewById<TextView>(R.id.tv_diary_date_day)
            val text = textView.text.toString()
            textPath.reset()
            textView.paint.getTextPath(text, 0, text.length, 0f, 0f, textPath)
            // exact=true gives the ink bounds of the digits rather than the font's ascent and
            // descent. Empty bounds, as for empty text, keep the size bind() set.
            textPath.computeBounds(textBounds, true)
            if (!textBounds.isEmpty) entry.setArtworkSizeForDateHeight(textBounds.height())
        }
        // The entry box is a fixed 44dp square in both styles; onLayout positions the artwork
        // inside it through translate.
        entry.measure(MeasureSpec.makeMeasureSpec(AppUtils.dpToPx(44), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AppUtils.dpToPx(44), MeasureSpec.EXACTLY))
        if (dateStyle == DiaryDateStyle.CLASSIC) {
            // The classic header is never shorter than 55dp.
            setMeasuredDimension(totalWidth, resolveSize(Math.max(AppUtils.dpToPx(55), classicView.measuredHeight), heightMeasureSpec)); return
        }
        dateText.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        timeText.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // Put the time under the date when both do not fit on one line
        stacked = I_2.g(10, dateText.measuredWidth) + timeText.measuredWidth > textWidth
        // Stacked content is as wide as the wider line; otherwise one row spans both texts.
        contentWidth = if (stacked) Math.max(dateText.measuredWidth, timeText.measuredWidth) else I_2.g(10, dateText.measuredWidth) + timeText.measuredWidth
        contentHeight = if (stacked) I_2.g(3, dateText.measuredHeight) + timeText.measuredHeight else Math.max(dateText.measuredHeight, timeText.measuredHeight)
        // At least 44dp tall so the entry box fits, otherwise the content height plus 6dp.
        setMeasuredDimension(totalWidth, resolveSize(Math.max(AppUtils.dpToPx(44), contentHeight + AppUtils.dpToPx(6)), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        if (dateStyle == DiaryDateStyle.CLASSIC) {
            // The classic block fills the whole header.
            classicView.layout(0, 0, width, measuredHeight)
            val textView = classicView.findViewById<TextView>(R.id.tv_diary_date_day)

            val dateDefaults = context.resources
            val weekTextWidth = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, dateDefaults.displayMetrics); typeface = Typeface.DEFAULT }
            val maskMinWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, dateDefaults.displayMetrics)
            val headerMaskWidth = Math.max(maskMinWidth, Math.ceil((weekTextWidth.measureText(context.getString(R.string.diary_date_week)) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, dateDefaults.displayMetrics)).toDouble()).toFloat())
            val headerMaskCenter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, dateDefaults.displayMetrics) + headerMaskWidth / 2f
            val stampInset = ArchiveUtils.coerceInInt(28, 0, 64)
            // If stampInset is 28, a 50dp centre gives 50 − 18 − 22 = 10dp, floored at 0.
            var stampLeft = Math.max(0, (headerMaskCenter - AppUtils.dpToPx(if (stampInset - 10 < 0) 0 else stampInset - 10) - AppUtils.dpToPx(22)).roundToInt())
            // In LTR the offset is measured back from the right edge, so the 44dp box sits near
            // the end; in RTL it is used from the left as it stands.
            if (!rtl) stampLeft = (width - AppUtils.dpToPx(44) - stampLeft).coerceAtLeast(0)
            val dayWidth = textView.width; val dayHeight = textView.height
            // The day TextView is nested in classicView, so its rect is converted into this view's
            // coordinates.
            textRect.set(0, 0, dayWidth, dayHeight); offsetDescendantRectToMyCoords(textView, textRect)
            val dayTextPaint = textView.paint; val dayText = textView.text; val dayTextLen = textView.text.length
            // getTextBounds returns ink bounds relative to the baseline, with a negative top,
            // hence the baseline and rect top are added below; empty text falls back to the view's
            // centre.
            val textRectInDate = boundsRect; dayTextPaint.getTextBounds(dayText, 0, dayTextLen, textRectInDate)
            // Vertical center of the day number's glyphs in this view's coordinates
            val stampCenterY = if (textRectInDate.isEmpty) textRect.exactCenterY() else textRect.top + textView.baseline + textRectInDate.exactCenterY()
            // The 44dp box is centred on the glyphs, then clamped so it stays within the header's
            // height.
            var stampTop = ArchiveUtils.coerceInInt((stampCenterY - AppUtils.dpToPx(44) / 2f).roundToInt(), 0, Math.max(0, height - AppUtils.dpToPx(44)))
            entry.layout(stampLeft, stampTop, I_2.g(44, stampLeft), I_2.g(44, stampTop))
            // The offset is the remaining distance from the artwork's centre to stampCenterY, plus
            // 2px, which makes up for any clamping of stampTop.
            entry.translate(0f, stampCenterY - stampTop - entry.artworkView.top - entry.artworkView.height / 2f + 2f)
            return
        }
        val contentTop = a_2.b(3, height) - contentHeight
        // Side by side, the date is centred in the content height; stacked, it sits at the content
        // top.
        val startY = contentTop + if (stacked) 0 else (contentHeight - dateText.measuredHeight) / 2
        // The date starts at the start edge: left in LTR, right in RTL.
        val dateLeft = if (rtl) width - dateText.measuredWidth else 0
        dateText.layout(dateLeft, startY, dateLeft + dateText.measuredWidth, startY + dateText.measuredHeight)
        val endY = if (stacked) I_2.g(3, dateText.measuredHeight + contentTop) else contentTop + (contentHeight - timeText.measuredHeight) / 2
        val endX = if (stacked) 0 else I_2.g(10, dateText.measuredWidth)
        // In RTL the same start offset is measured from the right edge and the text's own width is
        // subtracted.
        timeText.layout(endX.run { if (rtl) width - this - timeText.measuredWidth else this }, endY, endX.run { if (rtl) width - this - timeText.measuredWidth else this } + timeText.measuredWidth, endY + timeText.measuredHeight)
        // The anchor lies just past the end of the text content, mirrored for RTL.
        val metaLeft = if (rtl) a_2.b(12, width - contentWidth) - AppUtils.dpToPx(7.5f) else I_2.g(12, contentWidth) + AppUtils.dpToPx(7.5f)
        val metaTop = contentTop + contentHeight / 2f
        val l = ArchiveUtils.coerceInInt(a_2.b(22, metaLeft), 0, Math.max(0, width - AppUtils.dpToPx(44)))
        // The box is centred vertically and floored at 0 when the header is shorter than 44dp.
        val entryTop = ((height - AppUtils.dpToPx(44)) / 2).let { if (it >= 0) it else 0 }
        entry.layout(l, entryTop, I_2.g(44, l), I_2.g(44, entryTop))
        // The offset moves the artwork from the box centre, 22dp in, to the anchor point
        // (metaLeft, metaTop), so clamping l does not move the artwork.
        entry.translate((metaLeft - l).toFloat() - AppUtils.dpToPx(22), metaTop - entryTop - AppUtils.dpToPx(22))
    }
}
