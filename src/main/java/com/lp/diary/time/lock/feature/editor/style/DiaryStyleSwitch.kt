/*
 * Draws a switch-like toggle on CompoundButton's checked state: a 44×26dp rounded track centred in
 * a view that defaults to 52×44dp, plus a white 11dp-radius thumb. The default button drawable is
 * removed so that only onDraw paints, dark selects the colour set, and accessibility reports the
 * control as a Switch.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.widget.CompoundButton
import app.util5.AppUtils

class DiaryStyleSwitch(context: Context) : CompoundButton(context) {
    /**
     * Setting dark does not invalidate; the new colours appear on the next draw.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG); var dark = false
    init { buttonDrawable = null; isClickable = true; setPadding(0, 0, 0, 0) }
    override fun getAccessibilityClassName(): CharSequence = "android.widget.Switch"
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(resolveSize(AppUtils.dpToPx(52), widthMeasureSpec), resolveSize(AppUtils.dpToPx(44), heightMeasureSpec))
    override fun onDraw(canvas: Canvas) {
        // These offsets centre the 44×26dp track in whatever size the parent gives the view.
        val track = (width - AppUtils.dpToPx(44)) / 2f; val top = (height - AppUtils.dpToPx(26)) / 2f
        paint.color = if (isChecked) if (dark) Color.rgb(48, 209, 88) else Color.rgb(52, 199, 89) else if (dark) Color.rgb(61, 61, 65) else Color.rgb(226, 226, 230)
        val rect = RectF(track, top, track + AppUtils.dpToPx(44), top + AppUtils.dpToPx(26))
        // A corner radius of 13dp, half the track height, makes the ends fully round.
        canvas.drawRoundRect(rect, AppUtils.dpToPx(13).toFloat(), AppUtils.dpToPx(13).toFloat(), paint)
        paint.color = Color.WHITE
        // The thumb sits at the end side when checked, mirrored for RTL
        canvas.drawCircle(track + AppUtils.dpToPx(if (isChecked != (layoutDirection == LAYOUT_DIRECTION_RTL)) 31 else 13), top + AppUtils.dpToPx(13), AppUtils.dpToPx(11).toFloat(), paint)
    }
}
