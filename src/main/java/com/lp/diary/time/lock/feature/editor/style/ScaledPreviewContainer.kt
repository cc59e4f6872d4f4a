/*
 * Lays out preview content at a near full-screen logical size and shows it shrunk to at most half
 * scale, centred horizontally. All touches are refused, so the preview cannot be used. onMeasure
 * works out the logical size and the scale, and onLayout then applies that scale to the child. The
 * companion helper builds text views that follow the app's text size, letter spacing and line
 * spacing.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.lp.diary.time.lock.R
import kotlin.math.min
import app.settings.AppSettingsUtils
import app.diary.importer.CommonUtils
import app.util5.AppUtils

class ScaledPreviewContainer(activity: DiaryPageStyleActivity, val compact: Boolean) : FrameLayout(activity) {
    val content = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
    }
    var scale = 0.5f

    init {
        addView(content)
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        contentDescription = activity.getString(R.string.diary_page_style_preview_content_description)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val available = MeasureSpec.getSize(widthMeasureSpec)
        // The logical width is the screen width capped at 640 dp; for example 1000 px of logical
        // width and 400 px available give a scale of 0.4, while 2400 px available still stays at
        // 0.5.
        val logicalWidth = min(
            AppUtils.dpToPx(resources.configuration.screenWidthDp),
            AppUtils.dpToPx(640),
        ).coerceAtLeast(1)
        // Screen height minus 56 dp, held between 400 and 900 dp; for example an 800 dp screen
        // gives 744 dp.
        val logicalHeight = AppUtils.dpToPx(
            (resources.configuration.screenHeightDp - 56).coerceIn(400, 900),
        )
        scale = min(0.5f, available / logicalWidth.toFloat())
        content.measure(
            MeasureSpec.makeMeasureSpec(logicalWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(logicalHeight, MeasureSpec.EXACTLY),
        )
        // The reported height is the scaled height, because the child is drawn shrunk.
        setMeasuredDimension(available, (logicalHeight * scale).toInt())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        content.layout(0, 0, content.measuredWidth, content.measuredHeight)
        // A pivot at the origin makes scaling shrink toward the top-left; for example width 600
        // with 1000 px content at 0.5 gives translationX (600 - 500) / 2 = 50.
        content.pivotX = 0f
        content.pivotY = 0f
        content.scaleX = scale
        content.scaleY = scale
        content.translationX = (width - content.measuredWidth * scale) / 2f
    }

    /**
     * Returning false without dispatching means no child ever receives a touch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean = false

    companion object {
        fun advanced(view: ScaledPreviewContainer, color: Int, text: String, bold: Boolean) = TextView(view.context).apply {
            setText(text)
            setTextColor(color)
            // The bold size is 1.13 times the default, truncated to a whole number; for example 16
            // becomes 18.08 and then 18.
            textSize = if (bold) {
                (AppSettingsUtils.defaultTextSize * 1.13f).toInt().toFloat()
            } else {
                AppSettingsUtils.defaultTextSize.toFloat()
            }
            letterSpacing = AppSettingsUtils.letterSpace
            setLineSpacing(0f, AppSettingsUtils.lineSpace)
            if (bold) {
                typeface = CommonUtils.createTypeface(550, false)
            }
            setPadding(0, if (bold) 0 else AppUtils.dpToPx(4), 0, if (bold) 0 else AppUtils.dpToPx(4))
        }
    }
}
