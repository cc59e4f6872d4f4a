/*
 * Draws a bullet character as the list marker and reserves a fixed 21dp leading margin for it.
 * drawLeadingMargin paints only on the line where the span begins, so wrapped lines of the same
 * item are indented but get no marker. The color, gapWidth and indentLevel fields are written to
 * the parcel after BulletSpan's own data.
 */
package com.ns.yc.yccustomtextlib.edit.span

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.text.Layout
import android.text.Spanned
import android.text.style.BulletSpan
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.dpToPxFloat

class MyBulletSpan : BulletSpan() {
    @JvmField
    var color = 0
    @JvmField
    var gapWidth = 0
    @JvmField
    var indentLevel = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(this.color)
        dest.writeInt(this.gapWidth)
        dest.writeInt(this.indentLevel)
    }

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int,
        first: Boolean, l: Layout?
    ) {
        // text is cast to Spanned, and the span's start equals start only on its first line.
        val spanStart: Int = (text as Spanned).getSpanStart(this)

        if (spanStart == start) {
            // The paint's color and style are saved and restored afterward because the same Paint
            // then draws the line's text.
            val style: Paint.Style = p.style
            val oldColor: Int = p.getColor()
            p.setColor(this.color)
            p.setStyle(Paint.Style.FILL)

            // 单独绘制点样式，不受影响
            val bulletChar = "•" // 可以改为 •、▪、○ 等
            // 计算 X 坐标：x 为行起点，dir 为方向，加上半径得到中心 X (px)
            val cx = x + dir * 5.dpToPxFloat()

            // 计算 Y 坐标：使用文字基线 baseline

            // 绘制点
            c.drawText(bulletChar, cx, baseline.toFloat(), p)


            p.setColor(oldColor)
            p.setStyle(style)
        }
    }

    override fun getLeadingMargin(first: Boolean): Int {
        // The same 21dp applies whether or not the line is first, e.g. 63px at density 3,
        // regardless of the fields above.
        return 21.dpToPx()
    }

    companion object{

        // 样式常量
        @JvmField
        val BULLET_COLOR = Color.parseColor("#999999")
        @JvmField
        val BULLET_GAP = 2.dpToPx()
        @JvmField
        val BULLET_RADIUS = 5.dpToPx()
    }

}
