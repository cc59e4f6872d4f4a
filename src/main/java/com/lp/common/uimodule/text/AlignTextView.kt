/*
 * Draws String text justified. onDraw skips TextView's own drawing and walks the lines of the
 * existing layout, drawing the last line left-aligned and passing every other line, or a lone line
 * when alignOnlyOneLine is set, to drawJustifiedLine. That method measures the space left on the
 * line and spreads at most 1.5px of it into each gap. It splits the line into segments with
 * Analytics so emoji sequences are not torn apart, then draws segment by segment, moving x by each
 * segment's width plus the gap. Text that is not a String gets normal TextView drawing.
 */
package com.lp.common.uimodule.text

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.text.Layout
import android.util.Log
import android.widget.TextView
import com.lp.common.uimodule.R
import segment.Analytics
import segment.AnalyticsResult
import app.util5.AppUtils

@SuppressLint("AppCompatCustomView")
class AlignTextView(context: Context) : TextView(context) {

    /**
     * Set from styleable index 0 in init; when true, text that fits on one line is justified too
     * instead of drawn left-aligned.
     */
    var alignOnlyOneLine = false

    init {
        val ta = context.obtainStyledAttributes(null, R.styleable.AlignTextView)
        alignOnlyOneLine = ta.getBoolean(0, false)
        ta.recycle()
    }

    /**
     * 绘制两端对齐的一行文字
     * @param canvas 画布
     * @param line 该行的文字
     * @param baseLine 该行的baseline
     * @param textWidth 该行文字的宽度
     */
    private fun drawJustifiedLine(
        canvas: Canvas,
        line: String,
        baseLine: Float,
        textWidth: Float,
    ) {
        // Empty lines draw nothing; the check also keeps line[line.length - 1] in range.
        if (line.isEmpty()) return
        var left = paddingLeft.toFloat()
        val textOfLineEndIsNewLine = line[line.length - 1] == '\n'
        // Gaps are counted in UTF-16 chars: "ab c" has 3, even though fewer segments may be drawn.
        val spaceLenOfLine = line.length - 1
        fun drawOneLine() {
            canvas.drawText(line.trimEnd(), left, baseLine, paint)
        }
        //如果是每段的最后一行或者没有空格；就不需要做两端对齐了
        if (textOfLineEndIsNewLine || spaceLenOfLine == 0) {
            drawOneLine()
            return
        }
        //计算总共留了多少距离
        val targetTotalLeaveDis = measuredWidth - textWidth - paddingLeft - paddingRight
        // 平均分到每两个字之间的距离
        var oneTextWidth = targetTotalLeaveDis / spaceLenOfLine
        // 差距超过 40dp 时不做两端对齐
        if (targetTotalLeaveDis > AppUtils.dpToPx(40)) {
            val content = "差距太大了 targetTotalLeaveDis:${(targetTotalLeaveDis / Resources.getSystem().displayMetrics.density + 0.5f).toInt()} line:$line"
            Log.i("alignline", "${Thread.currentThread().name}:$content")
            drawOneLine()
            return
        } else {
            // 每两个字之间最多补 1.5px
            if (oneTextWidth > 1.5f) {
                oneTextWidth = 1.5f
            }
            val content = "差距没那么大 targetTotalLeaveDis:${(targetTotalLeaveDis / Resources.getSystem().displayMetrics.density + 0.5f).toInt()}" +
                    "  oneTextWidth dp:${(oneTextWidth / Resources.getSystem().displayMetrics.density + 0.5f).toInt()} px:${oneTextWidth} line:$line"
            Log.i("alignline", "${Thread.currentThread().name}:$content")
        }

        // 使用自定义 Analytics 进行分段，Emoji 组合序列作为一个整体
        val analytics = Analytics()
        val length = line.length
        do {
            if (analytics.index >= line.length) break
            var next = analytics.index
            var codePoint = line[next].code
            // 高位代理与后面的低位代理合成一个码点
            if (codePoint >= 0xD800 && codePoint < 0xDC00) {
                next++
                if (next < line.length) {
                    val low = line[next].code
                    if (low >= 0xDC00 && low < 0xE000) {
                        codePoint = (codePoint shl 10) + low - 56613888
                    }
                }
            }
            analytics.codePoint = codePoint
            val state = analytics.state
            if (state == 65536) {
                if (Analytics.isEmoji(codePoint)) {
                    analytics.state = 1
                    analytics.consume()
                } else {
                    // 回退上一个码点并结束当前分段
                    val codePoints = analytics.current.codePoints
                    // The last code point is removed from the segment and index is moved back by
                    // its UTF-16 length, 2 for code points at or above 0x10000, so it is read
                    // again as the start of the next segment.
                    val last = codePoints.removeAt(codePoints.lastIndex)
                    analytics.index -= if (last >= 65536) 2 else 1
                    analytics.endSegment()
                }
            } else if (state == 257) {
                if (codePoint >= 126976 && codePoint < 127488) {
                    analytics.consume()
                    analytics.current.hasBreak = true
                    analytics.endSegment()
                } else {
                    analytics.current.hasBreak = true
                    analytics.endSegment()
                }
            } else if (state == 16) {
                if (analytics.combiningCodePoints.contains(codePoint)) {
                    analytics.state = 4097
                    analytics.consume()
                } else {
                    analytics.endSegment()
                }
            } else if ((state and 1) != 0) {
                if (codePoint == 8205) {
                    analytics.state = 65536
                    analytics.consume()
                } else if (analytics.combiningCodePoints.contains(codePoint)) {
                    analytics.state = 4097
                    analytics.consume()
                } else {
                    analytics.current.hasBreak = true
                    analytics.endSegment()
                }
            } else if (codePoint >= 126976 && codePoint < 127488) {
                analytics.state = 257
                analytics.consume()
            } else if (codePoint >= 0 && codePoint < 58 || codePoint >= 8592 && codePoint < 8704) {
                analytics.state = 16
                analytics.consume()
            } else if (Analytics.isEmoji(codePoint)) {
                analytics.state = 1
                analytics.consume()
            } else {
                analytics.consume()
                analytics.endSegment()
            }
        } while (analytics.segments.size < length)
        // 结束最后一个未完成的分段
        if (analytics.state != 0) {
            if ((analytics.state and 1) != 0) {
                analytics.current.hasBreak = true
            }
            analytics.endSegment()
        }
        val tokens = analytics.segments
        // Counts 2 chars for a code point at or above 0x10000 and 1 otherwise, so start + length
        // index into line; one such code point plus one below it gives 3.
        fun List<Int>.totalUtf8Len(): Int {
            var len = 0
            for (cp in this) {
                len += if (cp >= 0x10000) 2 else 1
            }
            return len
        }
        val tokensFormat = tokens.map { it ->
            AnalyticsResult(
                it.start,
                it.codePoints.totalUtf8Len(),
                it.hasBreak,
                it.codePoints.toList()
            )
        }
        tokensFormat.forEach { item ->
            val currentString = line.subSequence(item.start, item.start + item.length)
            val twl = Layout.getDesiredWidth(currentString, paint)
            canvas.drawText(currentString.toString(), left, baseLine, paint)
            // Each segment advances x by its measured width plus the gap; the gap after the last
            // segment has no effect.
            left += twl + oneTextWidth
        }
    }

    /**
     * 重写父类的 onDraw 方法，强制原本可以两端对齐的文字进行对齐
     */
    override fun onDraw(canvas: Canvas) {
        // Non-String text such as a Spanned falls back to super; for a String, super.onDraw is not
        // called and all text is drawn here.
        val str = text as? String ?: return super.onDraw(canvas)
        var baseLine: Int
        // drawText uses paint directly, so the current text color must be copied in first.
        paint.color = currentTextColor

        for (i in 0 until layout.lineCount) {
            // Layout baselines exclude padding, so paddingTop is added; x starts at paddingLeft in
            // both draw paths.
            baseLine = layout.getLineBaseline(i) + paddingTop
            val start = layout.getLineStart(i)
            val end = layout.getLineEnd(i)

            // With alignOnlyOneLine false, a single line lands in the last-line branch and is not
            // justified.
            if (alignOnlyOneLine && layout.lineCount == 1) {
                drawJustifiedLine(
                    canvas,
                    str.subSequence(start, end).toString(),
                    baseLine.toFloat(),
                    Layout.getDesiredWidth(str, start, end, paint)
                )
            } else if (i == layout.lineCount - 1) {
                // The last line runs to str.length and is trimmed, so its trailing spaces or
                // newline are not drawn.
                val lastLine = str.subSequence(start, str.length).toString().trimEnd()
                canvas.drawText(lastLine, paddingLeft.toFloat(), baseLine.toFloat(), paint)
            } else {
                val line = str.subSequence(start, end).toString()
                val textWidth = Layout.getDesiredWidth(str, start, end, paint)
                val content = "else line:$line"
                Log.i("alignline", "${Thread.currentThread().name}:$content")
                drawJustifiedLine(canvas, line, baseLine.toFloat(), textWidth)
            }
        }
    }
}
