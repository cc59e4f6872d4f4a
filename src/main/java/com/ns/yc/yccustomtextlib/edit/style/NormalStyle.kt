/*
 * Applies or toggles off a span style of type E over a range of an Editable. applyStyle is the
 * entry point. When spans of the class from getSpanClass already fill the whole range, they are
 * trimmed back to their parts outside it. Otherwise checkAndMergeSpan either carves the range out
 * of one span that holds both ends, or replaces the spans in the range with one span from newSpan.
 * Leftover pieces are rebuilt from the removed span's ValueProvider.get(), and their positions are
 * clamped by genrateNoCrashRange before being placed.
 */
package com.ns.yc.yccustomtextlib.edit.style

import android.text.Editable
import android.text.Spanned
import com.tencent.mm.opensdk.modelbiz.a_2
import app.common.util.AppContextProvider
import text.align.ValueProvider
import app.diary.util2.DiaryUtils

/**
 * des: 默认的style处理
 */
abstract class NormalStyle<E> {

    companion object {
        const val TAG = "NormalStyle"
    }

    //由子类提供span的类型
    private val clazzE: Class<E> = getSpanClass()
    /**
     * Called once while the base class is being constructed, to set clazzE. An override must not
     * read properties of its own subclass, because those are not yet assigned at that point; the
     * shown overrides return class literals.
     */
    abstract fun getSpanClass(): Class<E>

    /**
     * Supplies the span that overSpanInTargetRange and the split branches of removeStyle place
     * into the text. removeStyle calls it once per fragment, so each fragment gets its own object
     * when an implementation creates a new one, as the shown subclasses do.
     */
    abstract fun newSpan(): ValueProvider

    /**
     * With isOverWrite false this acts as a toggle. Example: a span over [0,10) and a call with
     * start 3 and end 6 is fully covered, so only spans over [0,3) and [6,10) remain. With
     * isOverWrite true both removal paths are skipped, and checkAndMergeSpan restyles the range.
     */
    open fun applyStyle(editable: Editable, start: Int, end: Int, isOverWrite: Boolean = false) {

        //获取范围内所有的span
        val spans = editable.getSpans(start, end, clazzE)

        if (!isOverWrite && isRangeFullyCovered(editable, spans, start, end)) {
            //如果选择范围被span完全覆盖,那么移除范围内的样式并恢复范围外的部分
            removeStyleAcrossCoveredRange(editable, spans, start, end)
            return
        }

        //取范围内的第一个span
        val span = spans.getOrNull(0)
        // No span of this type was found for the range, so it is simply styled.
        if (span == null) {
            checkAndMergeSpan(editable, start, end, clazzE, isOverWrite)
            return
        }

        val spanStart = editable.getSpanStart(span)
        val spanEnd = editable.getSpanEnd(span)
        // When start < end, a single span covering the range is already caught by
        // isRangeFullyCovered. So this branch mainly serves a collapsed range (start == end) lying
        // inside the first span.
        if (!isOverWrite && spanStart <= start && spanEnd >= end) {
            //如果span覆盖了整个选择范围,就直接调用removeStyle
            removeStyle(editable, start, end, clazzE, true)
        } else {
            checkAndMergeSpan(editable, start, end, clazzE, isOverWrite)
        }
    }

    /**
     * des:判断一个范围是否完全被现有 span 覆盖
     */
    private fun isRangeFullyCovered(editable: Editable, spans: Array<E>, start: Int, end: Int): Boolean {
        // An empty or reversed range, or no spans, counts as not covered, which sends applyStyle
        // down the styling path.
        if (start >= end || spans.isNullOrEmpty()) {
            return false
        }
        var currentPos = start
        // Sweeps forward, jumping from each position to the farthest end among the spans that
        // contain it. Example: spans [0,5) and [4,10) with range [2,8): 2 jumps to 5, then 5 jumps
        // to 10, so the range is covered. With spans [0,3) and [5,9) and range [1,8), position 3
        // has no span and the result is false.
        while (currentPos < end) {
            var nextPos = currentPos
            for (span in spans) {
                val s = editable.getSpanStart(span)
                val e = editable.getSpanEnd(span)
                if (s <= currentPos && e > currentPos) {
                    if (e > nextPos) {
                        nextPos = e
                    }
                }
            }
            if (nextPos == currentPos) {
                //如果无法继续推进，说明当前位置没有span，范围未被完全覆盖
                return false
            }
            currentPos = nextPos
        }
        return true
    }

    /**
     * des: 移除目标范围内所有样式并应用新样式（覆盖模式）
     */
    private fun overSpanInTargetRange(
        editable: Editable,
        spanLeft: E?,
        spanRight: E?,
        start: Int,
        end: Int,
        cls: Class<E>
    ) {
        //先移除内部的span
        removeSpanInTargetRange(editable, spanLeft, spanRight, start, end, cls)

        val newSpan = newSpan()
        val content = "覆盖模式，因为已经移除过了，那么直接插入 start:" + start + "  end:" + end
        a_2.s(Thread.currentThread().name, ":", content, TAG)
        // A span is placed only for a non-empty range, so a caret position is left unstyled once
        // the old spans are cleared.
        if (start < end) {
            AppContextProvider.setSpan(editable, newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * des: 移除指定范围内的所有样式
     */
    private fun removeAllSpansInclusive(editable: Editable, start: Int, end: Int, cls: Class<E>) {
        // Each overlapping span of cls is removed whole, including any part outside the range.
        // Only spanLeft and spanRight get their outside parts restored by the caller.
        val allSpans = editable.getSpans(start, end, cls)
        for (span in allSpans) {
            editable.removeSpan(span)
        }
    }

    /**
     * des: 移除目标范围内的所有样式并恢复超出目标范围的样式片段
     * 处理逻辑：完全移除左右两个span和内部所有span，然后恢复超出目标范围左右两侧的span片段
     */
    private fun removeSpanInTargetRange(
        editable: Editable,
        spanLeft: E?,
        spanRight: E?,
        start: Int,
        end: Int,
        cls: Class<E>
    ) {

        // Positions are read before anything is removed, because a detached span no longer reports
        // its old place, and the remnants below are rebuilt from these values.
        val leftSpanStart = editable.getSpanStart(spanLeft)
        val leftSpanEnd = editable.getSpanEnd(spanLeft)
        val rightSpanStart = editable.getSpanStart(spanRight)
        val rightSpanEnd = editable.getSpanEnd(spanRight)
        DiaryUtils.logWarning(
            TAG,
            "removeSpanInTargetRange leftSpanStart:$leftSpanStart leftSpanEnd:$leftSpanEnd  rightSpanStart:$rightSpanStart rightSpanEnd:$rightSpanEnd start:$start end:${end}"
        )

        //移除所有的目标范围内的span
        removeAllSpansInclusive(editable, start, end, cls)

        //移除左右两个span
        spanLeft?.let { editable.removeSpan(it) }
        // spanLeft and spanRight are the same object when one span reaches across both ends; the
        // identity check avoids removing it twice.
        if (spanRight !== spanLeft) {
            spanRight?.let { editable.removeSpan(it) }
        }

        //左侧的ValueProvider提供的span
        val leftSpanValue = (spanLeft as? ValueProvider)?.get()
        //右侧的ValueProvider提供的span
        val rightSpanValue = (spanRight as? ValueProvider)?.get()
        //如果左侧还有剩余,那么就放到一个新的位置
        leftSpanValue?.let { value ->
            genrateNoCrashRange(editable, leftSpanStart, start)?.let {
                val suitStart = it.first
                val suitEnd = it.second
                DiaryUtils.logWarning(TAG, "左侧恢复的span新位置 start:$suitStart end:$suitEnd")
                AppContextProvider.setSpan(editable, value, it.first, it.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        //如果右侧还有剩余,那么就放到一个新的位置
        rightSpanValue?.let { value ->
            genrateNoCrashRange(editable, end, rightSpanEnd)?.let {
                val suitStart = it.first
                val suitEnd = it.second
                DiaryUtils.logWarning(TAG, "右侧恢复的span新位置 start:$suitStart end:$suitEnd")
                AppContextProvider.setSpan(editable, value, it.first, it.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

    }

    /**
     * 取消该区域的某个样式。
     * @param editable 目标文本。
     * @param startP 该区域的开始选中位置。
     * @param endP 该区域的结束选中位置。
     * @param cls span的类型。
     * @param isSpanTrue 是否只处理第一个span。
     */
    private fun removeStyle(
        editable: Editable,
        startP: Int,
        endP: Int,
        cls: Class<E>,
        isSpanTrue: Boolean
    ) {
        val spans = editable.getSpans(startP, endP, cls)
        if (!spans.isNullOrEmpty()) {
            // Single-span mode handles only ranges inside spans[0]; a range sticking out on either
            // side matches no branch and changes nothing.
            if (isSpanTrue) {
                //span是否能够匹配
                val span = spans[0]
                if (span == null) return

                val spanStart = editable.getSpanStart(span)
                val spanEnd = editable.getSpanEnd(span)

                // When called from applyStyle the span covers the range, so this holds only for a
                // caret at the span's end (startP == spanEnd). The span is then set again from
                // spanStart to startP, keeping its extent.
                if (startP >= spanEnd) {
                    //如果起始位置不小于span的结尾位置
                    //删掉这个span，
                    editable.removeSpan(span)
                    //然后重新包裹指定一个指定位置
                    AppContextProvider.setSpan(editable, span, spanStart, startP, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return
                }

                if (startP == spanStart && endP == spanEnd) {
                    //位置如果一样,那么就删除掉span,不需要调整
                    editable.removeSpan(span)
                    return
                }

                //span是否能够覆盖
                if (startP > spanStart && endP < spanEnd) {
                    //如果span的开始位置小于指定开始位置,span结束位置大于指定结束位置
                    //先删除原来的span
                    editable.removeSpan(span)
                    //申请新的span,插入到分割的下标的位置
                    AppContextProvider.setSpan(editable, newSpan(), spanStart, startP, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    AppContextProvider.setSpan(editable, newSpan(), endP, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return
                }

                if (startP == spanStart && endP < spanEnd) {
                    //如果指定开始位置等于span的开始位置,指定结束位置小于span的结束位置
                    editable.removeSpan(span)
                    //重新申请一个指定位置的span
                    AppContextProvider.setSpan(editable, newSpan(), endP, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return
                }

                if (startP > spanStart && endP == spanEnd) {
                    //如果指定开始位置大于span的开始位置,指定结束位置等于span的结束位置
                    //则先删除原来的span
                    editable.removeSpan(span)
                    //在重新设置位置
                    AppContextProvider.setSpan(editable, newSpan(), spanStart, startP, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return
                }
            } else {
                //找到一个span开始位置最前面的和最后面的span
                val lastAndFirstSpan = findFirstAndLast(editable, spans)
                // Keeps the head of the earliest-starting span up to startP and the tail of the
                // latest-ending span from endP, and leaves spans lying between them in place. The
                // head is flagged EXCLUSIVE_INCLUSIVE, so it grows with text inserted at its end.
                lastAndFirstSpan?.let { (first, last) ->
                    //先找到first的位置
                    val firstSpanStart = editable.getSpanStart(first)
                    //看看残余的尾巴在哪里
                    val lastSpanEnd = editable.getSpanEnd(last)

                    //删掉第一个span
                    editable.removeSpan(first)
                    //重新换一个位置
                    AppContextProvider.setSpan(editable, first!!, firstSpanStart, startP, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

                    //删除最后一个span
                    editable.removeSpan(last)
                    //然后把残余的东西放到指定位置
                    AppContextProvider.setSpan(editable, last!!, endP, lastSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * des: 移除覆盖范围内的所有样式，并恢复未覆盖的部分
     * 处理逻辑：遍历所有相关span，将它们移除后，对于超出目标范围的左右两侧部分重新应用样式
     */
    private fun removeStyleAcrossCoveredRange(
        editable: Editable,
        spans: Array<E>,
        start: Int,
        end: Int
    ) {
        // Each span is removed and its parts outside [start, end) are rebuilt separately. A span
        // reaching past both ends yields two pieces, while a span wholly inside the range simply
        // disappears.
        for (span in spans) {
            val spanStart = editable.getSpanStart(span)
            val spanEnd = editable.getSpanEnd(span)
            // 移除原始span
            editable.removeSpan(span)

            //处理超出目标范围左侧的部分
            if (spanStart < start) {
                val vp=span as? ValueProvider
                vp?.let {
                    AppContextProvider.setSpan(editable, it.get(), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            //处理超出目标范围右侧的部分
            if (spanEnd > end) {
                val vp=span as? ValueProvider
                vp?.let {
                    AppContextProvider.setSpan(editable, it.get(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }


    /**
     * des: 找到开始位置最前面和结束位置最后面的span
     */
    fun findFirstAndLast(editable: Editable, spans: Array<E>?): Pair<E, E>? {
        // First is the span with the smallest start, with ties going to the earlier array entry
        // because the comparison is strict. Last is the span with the largest end, tracked in
        // firstSpanEnd. Example: spans [4,8), [1,5), [6,12) give first [1,5) and last [6,12).
        if (spans == null || spans.isEmpty()) return null
        var firstSpan = spans[0]
        var firstSpanStart = editable.getSpanStart(firstSpan)
        var firstSpanEnd = editable.getSpanEnd(firstSpan)
        var lastSpan = firstSpan
        for (it in spans) {
            val curSpanStart = editable.getSpanStart(it)
            val curSpanEnd = editable.getSpanEnd(it)
            if (curSpanStart < firstSpanStart) {
                //如果开始位置小于最先的位置
                firstSpanStart = curSpanStart
                firstSpan = it
            }
            if (curSpanEnd > firstSpanEnd) {
                firstSpanEnd = curSpanEnd
                lastSpan = it
            }
        }
        return Pair(firstSpan, lastSpan)
    }

    /**
     * 返回一个可以直接使用的范围
     */
    private fun genrateNoCrashRange(
        editable: Editable,
        targetLeft: Int,
        targetRight: Int
    ): Pair<Int, Int>? {
        // Negative inputs, such as positions read from a detached span, give null; other values
        // are clamped to the text length. Example: with length 8, inputs 5 and 12 give (5, 8).
        // Inputs 9 and 12 both clamp to 8, the range is empty, and null is returned.
        val maxIndex: Int = editable.length
        DiaryUtils.logWarning(
            TAG,
            "genrateNoCrashRange targetLeft:$targetLeft targetRight:$targetRight maxIndex:$maxIndex"
        )
        if (targetLeft < 0 || targetRight < 0) {
            return null
        }
        //最终的左坐标
        var sl = targetLeft
        if (sl < 0) {
            sl = 0
        }
        if (sl > maxIndex) {
            sl = maxIndex
        }
        //最终的右坐标
        var sr = targetRight
        if (sr < 0) {
            sr = 0
        }
        if (sr > maxIndex) {
            sr = maxIndex
        }
        DiaryUtils.logWarning(TAG, "genrateNoCrashRange suitLeft:$sl suitRight:$sr")
        if (sr > sl) {
            return Pair(sl, sr)
        }
        return null
    }

    /**
     * 重叠的地方全部移除,然后都延长合并。
     * @param editable 目标文本。
     * @param start 该区域的开始选中位置。
     * @param end 该区域的结束选中位置。
     * @param cls span的类型。
     * @param isSpanTrue 是否为覆盖模式。
     */
    private fun checkAndMergeSpan(editable: Editable, start: Int, end: Int, cls: Class<E>, isSpanTrue: Boolean) {
        val content = "checkAndMergeSpan start:$start  end:$end"
        a_2.s(Thread.currentThread().name, ":", content, TAG)
        // leftSpan and rightSpan are the first spans of cls found at the single points start and
        // end.
        val spansStart = editable.getSpans(start, start, cls)
        val leftSpan = spansStart.getOrNull(0)
        // 找到该区域开始位置和结束位置的span
        val spansEnd = editable.getSpans(end, end, cls)
        val rightSpan = spansEnd.getOrNull(0)
        if (isSpanTrue) {
            overSpanInTargetRange(editable, leftSpan, rightSpan, start, end, cls)
        } else {
            // Outside overwrite mode, one span holding both ends means the range sits inside it,
            // so the range is carved out and no new span is added. Any other case replaces the
            // range's spans with a new one. The test uses equals, not identity.
            if (leftSpan != null && leftSpan == rightSpan) {
                removeSpanInTargetRange(editable, leftSpan, rightSpan, start, end, cls)
            } else {
                overSpanInTargetRange(editable, leftSpan, rightSpan, start, end, cls)
            }
        }
    }
}
