/*
 * Holds one paragraph of a rich-text structure as an editable text view, and turns its spanned
 * content into HTML and into a list of per-line heights. Key input, paste and programmatic setText
 * each raise a depth counter (inputDepth or richSetDepth) and lower it in a finally block, so the
 * counter is back to its old value once the call returns or throws. Each onDraw records the caret
 * line's rectangle in screen coordinates. It then paints MyTextBackgroundColorSpan backgrounds,
 * trimmed to the glyph ascent..descent band, before the normal text is drawn. reapplySpans and
 * stripCharacterStyles rebuild character styles from fresh copies made by copyStyle, driven by the
 * range fields and spanRecords.
 */
package com.ns.yc.yccustomtextlib.edit.feature.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.MetricAffectingSpan
import android.text.style.ParagraphStyle
import android.text.style.QuoteSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.AppCompatEditText

import com.google.android.gms.internal.measurement.D1_2
import com.ns.yc.yccustomtextlib.edit.EffectScope
import com.ns.yc.yccustomtextlib.edit.span.MyBulletSpan
import com.ns.yc.yccustomtextlib.edit.span.MyTextBackgroundColorSpan

import richeditor.item.RichItem
import line.LineRange
import app.notebook.filter.TextWatcherAdapter
import app.util5.AppUtils
import layout.PreferenceFactory
import text.align.ValueProvider
import text.edit.EditTextInputConnection
import text.edit.ReplaceTextInputConnection
import text.edit.SelectedOnlySpanSnapshot as SelectedSpanSnapshot
import textedit.SelectionCallBack
import text.input.EditInputConnection
import utils.MultiComparator
import com.tencent.mm.opensdk.modelbiz.a_2

import java.util.Arrays
import java.util.Locale

import kotlin.math.min

/**
 * 文本段落节点 EditText 实现，封装输入事件与样式同步逻辑。
 */
class LPEditText : AppCompatEditText, RichItem {

    /**
     * Receives the current selection after every selection change; may be null, in which case
     * nothing is notified.
     */
    var onLPEditTextCallBack: SelectionCallBack? = null
    /**
     * Reused Rect that onDraw fills with the caret line's bounds in view coordinates; init sets
     * it, and getGuessLineHeight reads its height.
     */
    private var lineBounds: Rect? = null
    /**
     * The caret line's rectangle offset by the view's screen location, refreshed on each
     * successful onDraw; the same Rect object is updated in place once it exists.
     */
    var curLineRectInScreen: Rect? = null
        private set
    @JvmField
    internal var inputDepth: Int = 0
    /**
     * Nesting count of setTextForRichStructure calls; above zero only while that method's setText
     * runs.
     */
    internal var richSetDepth: Int = 0
    /**
     * The paths, bounds, matrix and paints below are scratch objects reused by every background
     * draw, so onDraw allocates none of them per frame.
     */
    private val selectionPath = Path()
    private val clipPath = Path()
    private val selectionBounds = RectF()
    private val scaleMatrix = Matrix()
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    /**
     * Scratch paint copied from the view's paint and then changed by metric-affecting spans, so
     * the view's own paint is never modified.
     */
    private val measurePaint = TextPaint()
    /**
     * Range offsets read by reapplySpans; -1 until assigned.
     */
    internal var rangeEnd = -1
    internal var rangeStart = -1
    internal var rangeLast = -1
    /**
     * Snapshots of span, start and end that reapplySpans removes and re-adds in split form.
     */
    internal var spanRecords: List<SelectedSpanSnapshot> = emptyList()
    /**
     * Registered as a text change listener from init, which runs after this initializer, so it is
     * never null when added.
     */
    private val textWatcher = TextWatcherAdapter(13, this)

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    override fun applyLineSpacing(spacingMultiplier: Float, scope: EffectScope) {
        D1_2.G(this, spacingMultiplier, scope)
    }

    override fun applyTextColor(colorValue: Int, scope: EffectScope) {
        D1_2.F(this, colorValue, scope)
    }

    override fun applyTextSize(size: Float, scope: EffectScope) {
        D1_2.I(this, size, scope)
    }

    override fun applyBackgroundColor(colorValue: Int, scope: EffectScope) {
        D1_2.H(this, colorValue, scope)
    }

    override fun resetStyle() {
        D1_2.i(this)
    }

    /**
     * Turns focus, touch and click on or off along with enabled state; when disabling, the hint is
     * also cleared, and re-enabling does not restore it.
     */
    override fun applyEditable(editable: Boolean) {
        isEnabled = editable
        isFocusableInTouchMode = editable
        isFocusable = editable
        isClickable = editable
        if (!editable) {
            hint = null
        }
    }

    override fun applyAlignment(
        alignment: Layout.Alignment,
        scope: EffectScope
    ) {
        D1_2.E(this, alignment, scope)
    }

    /**
     * Returns a one-element list holding only this view, whatever the value of all.
     */
    override fun getItems(all: Boolean): List<Any> = arrayListOf(this)

    /**
     * Builds one entry per layout line plus optional padding entries, with the view's margins
     * folded into the first and last entries. Example: paddingTop 8, two lines of height 40,
     * paddingBottom 0, topMargin 4, bottomMargin 6 gives [12 padding-top, 40, 46].
     */
    override fun getLineRangeList(): List<LineRange> {
        val lines = mutableListOf<LineRange>()
        // lineCount is 0 while no layout exists, so this return also keeps the code below from
        // touching a null layout.
        if (lineCount <= 0) return emptyList()
        val layout = layout

        if (paddingTop > 0) {
            lines.add(LineRange(paddingTop, "TEXT_PADDING_TOP", ""))
        }
        for (i in 0 until lineCount) {
            // If slicing the line out of the text throws, the whole text is used as that line's
            // string.
            val str = try {
                text?.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString()
            } catch (e: Exception) {
                getStr() ?: ""
            }
            val lineHeight = layout.getLineBottom(i) - layout.getLineTop(i)
            lines.add(LineRange(lineHeight, "TEXT_CONTENT", str))
        }
        if (paddingBottom > 0) {
            lines.add(LineRange(paddingBottom, "TEXT_PADDING_BOTTOM", ""))
        }

        // When only one entry exists, both margins are added to it, the first through this step
        // and the second through the next.
        lines.firstOrNull()?.let {
            lines[0] = it.copy(height = it.height + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))
        }
        lines.lastOrNull()?.let {
            lines[lines.size - 1] = it.copy(height = it.height + ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0))
        }

        val marginTop = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val marginBottom = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        a_2.s(
            Thread.currentThread().name,
            ":",
            "LPEditText getLineRangeList $lines marginTop:$marginTop marginBottom:$marginBottom height:$height",
            "BaseRichItem"
        )
        return lines
    }


    /**
     * Clamps the caret line height to between 50dp and 90dp: a 30dp line gives 50dp, a 120dp line
     * gives 90dp, and a missing lineBounds gives 50dp.
     */
    fun getGuessLineHeight(): Int {
        val defaultHeight = AppUtils.dpToPx(50)
        val height = lineBounds?.height() ?: defaultHeight
        val minHeight = AppUtils.dpToPx(50)
        val comHeight = if (height < minHeight) minHeight else height
        val maxHeight = AppUtils.dpToPx(90)
        return if (comHeight > maxHeight) {
            maxHeight
        } else {
            comHeight
        }
    }


    /**
     * Null when there is no editable text.
     */
    override fun getStr(): String? {
        return editableText?.toString()
    }

    /**
     * Walks the text in runs bounded by QuoteSpan changes, splits each run at newlines into
     * paragraphs, and writes each paragraph as li inside ul when it carries a MyBulletSpan, else
     * as p. Within a paragraph, each CharacterStyle run opens its tags, writes its escaped
     * characters, and then closes the tags in reverse order.
     */
    override fun getHtml(): String {
        // Empty text yields a single empty paragraph.
        if (TextUtils.isEmpty(text)) {
            return "<p></p>"
        }

        // Works on a copy, so removing the IME composing spans does not change the live editable
        // text.
        val spanned = SpannableStringBuilder(editableText)
        BaseInputConnection.removeComposingSpans(spanned)

        val out = StringBuilder()
        var next: Int

        var length = spanned.length
        var i = 0
        while (i < length) {
            // Every QuoteSpan covering this run opens its own blockquote, so nested quotes give
            // nested tags.
            next = spanned.nextSpanTransition(i, length, QuoteSpan::class.java)
            val quotes = spanned.getSpans(i, next, QuoteSpan::class.java)
            for (quote in quotes) {
                out.append("<blockquote>")
            }

            // 当前列表类型与列表是否已打开
            var listType = ""
            var ul = false

            // The bound is inclusive so a paragraph ending exactly at next is still visited; j
            // falls back to next when no newline remains.
            while (i <= next) {
                var j = TextUtils.indexOf(spanned, '\n', i, next)
                if (j < 0) j = next

                // An empty paragraph closes an open list. Otherwise it writes "<p> </p>", but only
                // when the character at i is itself a newline, so reaching the run end writes
                // nothing.
                if (j == i) {
                    if (ul) {
                        out.append("</$listType>")
                        ul = false
                    } else if (TextUtils.indexOf(spanned, '\n', i, next) == i) {
                        out.append("<p> </p>")
                    }
                } else {
                    // Only the first MyBulletSpan found matters; the break stops the scan so the
                    // list type is set once per paragraph.
                    val paragraphStyles = spanned.getSpans<ParagraphStyle>(i, j, ParagraphStyle::class.java)

                    var li = false
                    for (paragraphStyle in paragraphStyles) {
                        spanned.getSpanFlags(paragraphStyle)
                        if (paragraphStyle is MyBulletSpan) {
                            Log.i(
                                "HtmlConverter",
                                Thread.currentThread().name + ":" + "paragraphStyle == ${paragraphStyle}"
                            )
                            a_2.s(
                                Thread.currentThread().name,
                                ":",
                                "src list type = $listType, target list type == ul", "HtmlConverter"
                            )
                            // A paragraph with a different list type open would close that list
                            // first; in this code "ul" is the only type ever set.
                            if ("ul" != listType && !TextUtils.isEmpty(listType)) {
                                out.append("</$listType>")
                                ul = false
                            }
                            listType = "ul"
                            li = true
                            break
                        }
                    }

                    // The first bullet paragraph opens the list tag, with alignment but without
                    // the zero margins.
                    if (li && !ul) {
                        out.append("<").append(listType)
                        out.append(buildAttributes(spanned, i, j, false))
                        out.append(">")
                        ul = true
                    }

                    // A plain paragraph that follows list items closes the list before its p tag
                    // is written.
                    if (ul && !li) {
                        out.append("</$listType>")
                        ul = false
                    }

                    val show = if (li) "li" else "p"
                    out.append("<").append(show).append("")
                    // Only p tags are forced to zero vertical margins; li tags get alignment
                    // alone.
                    out.append(buildAttributes(spanned, i, j, !li))
                    out.append(">")

                    var k = i
                    while (k < j) {
                        val end = spanned.nextSpanTransition(k, j, CharacterStyle::class.java)
                        val spans = spanned.getSpans<CharacterStyle>(k, end, CharacterStyle::class.java)
                        // Sorting fixes the order in which tags open, and the reverse loop further
                        // down closes them in mirror order so the tags nest correctly.
                        Arrays.sort(spans, MultiComparator(24))
                        var l = 0
                        while (l < spans.size) {
                            if (spans[l] is StyleSpan) {
                                val s = (spans[l] as StyleSpan).style
                                if ((s and Typeface.BOLD) != 0) {
                                    out.append("<b>")
                                }
                                if ((s and Typeface.ITALIC) != 0) {
                                    out.append("<i>")
                                }
                            }
                            if (spans[l] is TypefaceSpan) {
                                if ("monospace" == (spans[l] as TypefaceSpan).family) {
                                    out.append("<tt>")
                                }
                            }
                            if (spans[l] is SuperscriptSpan) {
                                out.append("<sup>")
                            }
                            if (spans[l] is SubscriptSpan) {
                                out.append("<sub>")
                            }
                            if (spans[l] is UnderlineSpan) {
                                out.append("<u>")
                            }
                            if (spans[l] is StrikethroughSpan) {
                                out.append("<span style=\"text-decoration:line-through;\">")
                            }
                            if (spans[l] is URLSpan) {
                                out.append("<a href=\"")
                                out.append((spans[l] as URLSpan).url)
                                out.append("\">")
                            }
                            if (spans[l] is ImageSpan) {
                                out.append("<img src=\"")
                                out.append((spans[l] as ImageSpan).source)
                                out.append("\" />")

                                // 图片占位字符不再输出
                                k = end
                            }
                            if (spans[l] is AbsoluteSizeSpan) {
                                // Sizes not flagged as dip are divided by 1.5 before printing: a
                                // 30px span is written as "20px".
                                var sizeDip = (spans[l] as AbsoluteSizeSpan).size.toFloat()
                                if (!(spans[l] as AbsoluteSizeSpan).dip) {
                                    sizeDip /= 1.5f
                                }
                                out.append("<span style=\"font-size:")
                                    .append(String.format(Locale.US, "%.0fpx", sizeDip))
                                    .append(";\">")
                            }
                            // A sizeChange of 1.5 is written as "1.50em".
                            if (spans[l] is RelativeSizeSpan) {
                                out.append("<span style=\"font-size:")
                                    .append(String.format(Locale.US, "%.2fem", (spans[l] as RelativeSizeSpan).sizeChange))
                                    .append(";\">")
                            }
                            if (spans[l] is ForegroundColorSpan) {
                                val color = (spans[l] as ForegroundColorSpan).foregroundColor
                                // The mask drops the alpha byte: 0x80FF0000 is written as
                                // "#FF0000".
                                out.append(String.format("<span style=\"color:#%06X;\">", 0xFFFFFF and color))
                            }
                            if (spans[l] is BackgroundColorSpan) {
                                val color = (spans[l] as BackgroundColorSpan).backgroundColor
                                out.append(String.format("<span style=\"background-color:#%06X;\">", 0xFFFFFF and color))
                            }
                            l++
                        }

                        // Starts at k, not at the run start, so an image run, where k was moved to
                        // end, writes no characters.
                        var m = k
                        while (m < end) {
                            val char = spanned[m]
                            if (char == '<') {
                                out.append("&lt;")
                            } else if (char == '>') {
                                out.append("&gt;")
                            } else if (char == '&') {
                                out.append("&amp;")
                            } else if (char.code in 0xD800..0xDFFF) {
                                if (char.code < 0xDC00 && m + 1 < end) {
                                    val trail = spanned[m + 1]
                                    if (trail.code in 0xDC00..0xDFFF) {
                                        out.append("&#")
                                            .append(0x010000 or (char.code - 0xD800 shl 10) or (trail.code - 0xDC00))
                                            .append(";")
                                        m++
                                    }
                                }
                            } else if (char.code > 0x7E || char.code < 0x20) {
                                out.append(char)
                            } else if (char == ' ') {
                                // In a run of spaces, all but the last become &nbsp; so the width
                                // survives HTML whitespace collapsing. Three spaces become
                                // "&nbsp;&nbsp; ".
                                while (m + 1 < end && spanned[m + 1] == ' ') {
                                    out.append("&nbsp;")
                                    m++
                                }
                                out.append(' ')
                            } else {
                                out.append(char)
                            }
                            m++
                        }

                        // Runs from last to first so closing tags mirror the opening order; within
                        // one StyleSpan, italic closes before bold because bold opened first.
                        l = spans.size - 1
                        while (l >= 0) {
                            if (spans[l] is BackgroundColorSpan) {
                                out.append("</span>")
                            }
                            if (spans[l] is ForegroundColorSpan) {
                                out.append("</span>")
                            }
                            if (spans[l] is RelativeSizeSpan) {
                                out.append("</span>")
                            }
                            if (spans[l] is AbsoluteSizeSpan) {
                                out.append("</span>")
                            }
                            if (spans[l] is URLSpan) {
                                out.append("</a>")
                            }
                            if (spans[l] is StrikethroughSpan) {
                                out.append("</span>")
                            }
                            if (spans[l] is UnderlineSpan) {
                                out.append("</u>")
                            }
                            if (spans[l] is SubscriptSpan) {
                                out.append("</sub>")
                            }
                            if (spans[l] is SuperscriptSpan) {
                                out.append("</sup>")
                            }
                            if (spans[l] is TypefaceSpan) {
                                if ((spans[l] as TypefaceSpan).family == "monospace") {
                                    out.append("</tt>")
                                }
                            }
                            if (spans[l] is StyleSpan) {
                                val s = (spans[l] as StyleSpan).style
                                if ((s and Typeface.ITALIC) != 0) {
                                    out.append("</i>")
                                }
                                if ((s and Typeface.BOLD) != 0) {
                                    out.append("</b>")
                                }
                            }
                            l--
                        }
                        k = end
                    }
                    out.append("</").append(show).append(">").append(if (li) "\n" else "")
                    // A list still open when its paragraph ends at the quote-run boundary is
                    // closed here, so a list never crosses into the next run.
                    if (j == next && ul) {
                        out.append("</$listType>")
                        ul = false
                    }
                }
                // Skips past the newline that ended this paragraph.
                i = j + 1
            }
            for (quote in quotes) {
                out.append("</blockquote>")
            }
            i = next
        }
        var html = out.toString()

        // A trailing newline leaves one more empty line in the editor, which is written as an
        // extra empty paragraph.
        if (editableText.endsWith("\n")) {
            html += "<p></p>"
        }

        // Removes a paragraph wrapper placed directly inside a q element at either end.
        html = html.replace("<q><p>".toRegex(), "<q>")
        html = html.replace("</p></q>".toRegex(), "</q>")
        return html

    }


    /**
     * Forwards the view's selection, read after the superclass has handled the change, to the
     * callback.
     */
    public override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        val selectionStart = selectionStart
        val selectionEnd = selectionEnd
        onLPEditTextCallBack?.onSelectionChanged(selectionStart, selectionEnd)

        a_2.s(
            Thread.currentThread().name,
            ":",
            "onSelectionChanged: selectionStart$selectionStart selectionEnd:$selectionEnd",
            "RichToolsViewPresenter"
        )
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // If the base class gives no connection, none is returned. Otherwise the connection is
        // wrapped according to SDK level.
        val c = super.onCreateInputConnection(outAttrs) ?: return null
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                ReplaceTextInputConnection(this, c)
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                EditTextInputConnection(this, c)
            }

            else -> {
                EditInputConnection(this, c)
            }
        }
    }

    /**
     * Caret tracking and background painting run in one guarded block, and super.onDraw in
     * another. A failure in the first is logged and still lets the text draw, and backgrounds
     * drawn first end up beneath the text.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            // Before the first layout, layout is null and this throws; the catch below logs it and
            // skips this frame's caret and background work.
            val line = layout.getLineForOffset(selectionStart)
            getLineBounds(line, lineBounds)

            val bounds = lineBounds
            if (bounds != null) {
                // The pair's first value is added to the x edges and its second to the y edges.
                val screenLocation = with(AppUtils) { getScreenLocation() }
                val top = bounds.top + screenLocation.second.toInt()
                val bottom = bounds.bottom + screenLocation.second.toInt()
                val left = bounds.left + screenLocation.first.toInt()
                val right = bounds.right + screenLocation.first.toInt()

                curLineRectInScreen?.apply {
                    this.left = left
                    this.top = top
                    this.right = right
                    this.bottom = bottom
                } ?: kotlin.run {
                    curLineRectInScreen = Rect(left, top, right, bottom)
                }
            } else {
                curLineRectInScreen = null
            }

            drawBackgroundSpans(canvas)
        } catch (e: Exception) {
            PreferenceFactory.logError(
                Thread.currentThread().name,
                ":",
                PreferenceFactory.buildMessage("DeletableEditText  onDraw error:", e.message, "content"),
                " localizedMessage:null",
                "LPEditText"
            )
        }

        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            PreferenceFactory.logError(
                Thread.currentThread().name,
                ":",
                PreferenceFactory.buildMessage("DeletableEditText super onDraw error:", e.message, "content"),
                " localizedMessage:null",
                "LPEditText"
            )
        }
    }

    /**
     * Keys with no character, such as arrows or delete, pass through without raising inputDepth;
     * only character keys count as input.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.unicodeChar == 0) {
            return super.onKeyDown(keyCode, event)
        }
        inputDepth++
        try {
            return super.onKeyDown(keyCode, event)
        } finally {
            inputDepth--
        }
    }

    /**
     * Both paste commands run as plain-text paste, so styles from the clipboard are never pasted,
     * and inputDepth is raised for the length of the paste.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        return if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            inputDepth++
            try {
                super.onTextContextMenuItem(android.R.id.pasteAsPlainText)
            } finally {
                inputDepth--
            }
        } else {
            super.onTextContextMenuItem(id)
        }
    }

    /**
     * Computes the vertical gap left above the layout by the gravity. Example: height 200,
     * extended paddings 20 and 20, layout height 100 leaves 60, giving 30 for centered gravity and
     * 60 for bottom gravity. No spare room, or top gravity, gives 0.
     */
    private fun getVerticalOffset(layout: android.text.Layout): Float {
        val verticalGravity = gravity and Gravity.VERTICAL_GRAVITY_MASK
        if (verticalGravity == Gravity.TOP) {
            return 0f
        }
        val available = height - extendedPaddingTop - extendedPaddingBottom - layout.height
        if (available <= 0) {
            return 0f
        }
        return if (verticalGravity == Gravity.BOTTOM) {
            available.toFloat()
        } else {
            (available / 2).toFloat()
        }
    }

    /**
     * Translates the canvas into layout coordinates, with the left compound padding and the top
     * padding plus the gravity offset, so layout positions can be used directly. The canvas state
     * is restored in finally even if drawing throws.
     */
    private fun drawBackgroundSpans(canvas: Canvas) {
        val spannable = text ?: return
        val layout = layout ?: return
        if (spannable.length == 0) return
        val spans = spannable.getSpans(0, spannable.length, MyTextBackgroundColorSpan::class.java)
        if (spans.isEmpty()) return

        val saveCount = canvas.save()
        try {
            canvas.translate(
                compoundPaddingLeft.toFloat(),
                extendedPaddingTop + getVerticalOffset(layout)
            )
            spans.forEach { span ->
                val spanStart = spannable.getSpanStart(span).coerceAtLeast(0)
                val spanEnd = spannable.getSpanEnd(span).coerceAtMost(spannable.length)
                if (spanStart >= spanEnd) return@forEach

                backgroundPaint.color = span.color
                val startLine = layout.getLineForOffset(spanStart)
                val endLine = layout.getLineForOffset(spanEnd)
                // Paints each line the span touches separately, dropping a trailing newline so the
                // background does not cover the line break.
                for (lineIndex in startLine..endLine) {
                    val lineStart = layout.getLineStart(lineIndex)
                    val lineEnd = layout.getLineEnd(lineIndex)
                    val sectionStart = maxOf(spanStart, lineStart)
                    val sectionEnd = minOf(spanEnd, lineEnd).let { end ->
                        if (end > sectionStart && spannable[end - 1] == '\n') end - 1 else end
                    }
                    if (sectionStart >= sectionEnd) continue

                    // 按字号等度量样式的分界逐段绘制
                    var offset = sectionStart
                    // Splits each line section wherever metric-affecting spans change, so each
                    // piece is sized to its own font. The offset+1 floor guarantees the loop
                    // always advances.
                    while (offset < sectionEnd) {
                        val transition = spannable.nextSpanTransition(
                            offset, sectionEnd, MetricAffectingSpan::class.java
                        ).coerceAtLeast(offset + 1).coerceAtMost(sectionEnd)
                        drawLineBackground(canvas, spannable, layout, lineIndex, offset, transition)
                        offset = transition
                    }
                }
            }
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Finds the glyph band from the baseline, any baseline shift and the font ascent and descent
     * for this run, takes the layout's selection path for start..end clipped to the line box, and
     * squeezes that path vertically into the band before filling it.
     */
    private fun drawLineBackground(
        canvas: Canvas,
        spannable: Editable,
        layout: Layout,
        lineIndex: Int,
        start: Int,
        end: Int
    ) {
        val basePaint = paint
        measurePaint.set(basePaint)
        // Applies only non-empty spans, through updateDrawState, so super- and subscript baseline
        // shifts reach measurePaint.
        spannable.getSpans(start, end, MetricAffectingSpan::class.java).forEach { span ->
            if (spannable.getSpanStart(span) != spannable.getSpanEnd(span)) {
                span.updateDrawState(measurePaint)
            }
        }

        val baseline = layout.getLineBaseline(lineIndex) + measurePaint.baselineShift
        val fontMetrics = measurePaint.fontMetrics
        val top = baseline + fontMetrics.ascent
        val bottom = baseline + fontMetrics.descent
        if (top >= bottom) return

        selectionPath.reset()
        layout.getSelectionPath(start, end, selectionPath)
        clipPath.reset()
        clipPath.addRect(
            layout.getLineLeft(lineIndex),
            layout.getLineTop(lineIndex).toFloat(),
            layout.getLineRight(lineIndex),
            layout.getLineBottom(lineIndex).toFloat(),
            Path.Direction.CW
        )
        selectionPath.op(clipPath, Path.Op.INTERSECT)
        selectionPath.computeBounds(selectionBounds, true)
        // Nothing is painted when the clipped path has no area.
        if (selectionBounds.isEmpty || selectionBounds.height() <= 0f) return

        // 将选区路径纵向缩放到文字的 ascent..descent 范围
        val targetHeight = bottom - top
        val sourceHeight = selectionBounds.height()
        val scale = targetHeight / sourceHeight
        scaleMatrix.reset()
        scaleMatrix.setScale(1f, scale)
        scaleMatrix.postTranslate(0f, top - selectionBounds.top * scale)
        selectionPath.transform(scaleMatrix)
        canvas.drawPath(selectionPath, backgroundPaint)
    }

    /**
     * Measures a tight vertical box around the first line's glyphs, in view coordinates, using the
     * same offsets as the background drawing. Returns false, leaving outBounds untouched, when
     * there is no layout, no lines, no text, or no valid band.
     */
    fun getTextBounds(outBounds: RectF): Boolean {
        val textLayout = layout ?: return false
        if (textLayout.lineCount <= 0) {
            return false
        }

        val spannable = text ?: return false
        val lineStart = textLayout.getLineStart(0).coerceAtLeast(0)
        var lineEnd = textLayout.getLineEnd(0).coerceAtMost(spannable.length)
        // Trailing newlines are left out of the measured range.
        while (lineEnd > lineStart && spannable[lineEnd - 1] == '\n') {
            lineEnd--
        }

        var top = Float.POSITIVE_INFINITY
        var bottom = Float.NEGATIVE_INFINITY

        fun accumulate() {
            val baseline = textLayout.getLineBaseline(0) + measurePaint.baselineShift
            val fontMetrics = measurePaint.fontMetrics
            top = minOf(top, baseline + fontMetrics.ascent)
            bottom = maxOf(bottom, baseline + fontMetrics.descent)
        }

        // An empty first line is measured with the view's plain paint alone.
        if (lineStart >= lineEnd) {
            measurePaint.set(paint)
            accumulate()
        } else {
            var offset = lineStart
            while (offset < lineEnd) {
                val transition = spannable.nextSpanTransition(
                    offset, lineEnd, MetricAffectingSpan::class.java
                ).coerceAtLeast(offset + 1)
                // measurePaint is reset for each run so one run's spans do not carry into the
                // next; here updateMeasureState is used, unlike the drawing path.
                measurePaint.set(paint)
                spannable.getSpans(offset, transition.coerceAtMost(lineEnd), MetricAffectingSpan::class.java)
                    .forEach { span ->
                        if (spannable.getSpanStart(span) != spannable.getSpanEnd(span)) {
                            span.updateMeasureState(measurePaint)
                        }
                    }
                accumulate()
                offset = transition
            }
        }

        // The sentinels stay infinite only if nothing was measured; that case and an inverted band
        // are both rejected.
        if (top.isInfinite() || top.isNaN() || bottom.isInfinite() || bottom.isNaN() || top >= bottom) {
            return false
        }

        val itemTop = extendedPaddingTop + getVerticalOffset(textLayout)
        outBounds.set(
            textLayout.getLineLeft(0) + compoundPaddingLeft,
            itemTop + top,
            textLayout.getLineRight(0) + compoundPaddingLeft,
            itemTop + bottom
        )
        return true
    }

    private fun initTextWatcher() {
        addTextChangedListener(textWatcher)
    }

    @JvmName("stripCharacterStyles")
    internal fun stripCharacterStyles(text: CharSequence): CharSequence {
        if (text !is Spanned) {
            return text
        }
        val editable = SpannableStringBuilder(text)
        editable.getSpans(0, editable.length, CharacterStyle::class.java)
            .forEach { span ->
                if ((editable.getSpanFlags(span) and Spanned.SPAN_COMPOSING) != 0) {
                    return@forEach
                }
                val copied = copyStyle(span)
                if (copied != null) {
                    editable.removeSpan(span)
                }
            }
        return editable
    }


    /**
     * Each record's span is removed, then re-added as fresh copies on a left piece start..min(end,
     * recordEnd) and a right piece last..recordEnd+diff, clamped to the text, where diff = last −
     * start. Example: record 2..10 with start 4, end 6, last 7 gives diff 3 and pieces 2..6 and
     * 7..13. A span copyStyle returns null for is removed and not re-added.
     */
    internal fun reapplySpans(editable: Editable) {
        val start = rangeStart
        val end = rangeEnd
        var last = rangeLast
        if (last > editable.length) last = editable.length
        val diff = last - start
        spanRecords.forEach { record ->
            editable.removeSpan(record.span)

            // 追加增加或者修改后的span(被替换)
            val beforeStart = record.start
            val beforeEnd = record.end
            val leftEnd = min(beforeEnd, end)
            if (beforeStart < leftEnd) {
                copyStyle(record.span)?.let {
                    editable.setSpan(it, beforeStart, leftEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            if (beforeEnd > start) {
                var newEnd = beforeEnd + diff
                if (newEnd > editable.length) newEnd = editable.length

                if (last < newEnd) {
                    copyStyle(record.span)?.let {
                        editable.setSpan(it, last, newEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
    }

    /**
     * Returns a new span of the same type and values, so one copy can be set on each piece without
     * sharing an object. A ValueProvider yields its wrapped value itself, or null when that value
     * is not a CharacterStyle. Any other type gives null.
     */
    internal fun copyStyle(select: CharacterStyle): CharacterStyle? {
        when (select) {
            // 这是一个包装类，需要拆包
            is ValueProvider -> {
                return (select.get() as? CharacterStyle)
            }

            is StyleSpan -> {
                return StyleSpan(select.style)
            }

            is UnderlineSpan -> {
                return UnderlineSpan()
            }

            is StrikethroughSpan -> {
                return StrikethroughSpan()
            }

            is ForegroundColorSpan -> {
                return ForegroundColorSpan(select.foregroundColor)
            }

            is BackgroundColorSpan -> {
                return BackgroundColorSpan(select.backgroundColor)
            }

            is RelativeSizeSpan -> {
                return RelativeSizeSpan(select.sizeChange)
            }

            is AbsoluteSizeSpan -> {
                return AbsoluteSizeSpan(select.size, select.dip)
            }

            else -> {}
        }
        return null
    }


    /**
     * Runs after the property initializers, so textWatcher already exists when it is registered.
     */
    init {
        lineBounds = Rect()
        initTextWatcher()
    }

    /**
     * Sets text with richSetDepth raised; the finally block lowers it again even if setText
     * throws.
     */
    internal fun setTextForRichStructure(text: CharSequence?) {
        richSetDepth++
        try {
            setText(text)
        } finally {
            richSetDepth--
        }
    }

}

/**
 * The style attribute of an HTML paragraph tag for [text] between [start] and [end], as
 * android.text.Html writes it: zero vertical margins when [forceNoVerticalMargin], and the
 * alignment of the last paragraph AlignmentSpan. Empty when there is neither.
 */
private fun buildAttributes(text: Spanned, start: Int, end: Int, forceNoVerticalMargin: Boolean): String {
    val margin = if (forceNoVerticalMargin) "margin-top:0; margin-bottom:0;" else null
    var textAlign: String? = null
    val spans = text.getSpans(start, end, android.text.style.AlignmentSpan::class.java)
    // Searches from the last span backward and stops at the first one flagged as a paragraph span,
    // so that one sets the alignment.
    for (index in spans.indices.reversed()) {
        val span = spans[index]
        if (text.getSpanFlags(span) and Spanned.SPAN_PARAGRAPH == Spanned.SPAN_PARAGRAPH) {
            textAlign = when (span.alignment) {
                Layout.Alignment.ALIGN_NORMAL -> "text-align:start;"
                Layout.Alignment.ALIGN_CENTER -> "text-align:center;"
                Layout.Alignment.ALIGN_OPPOSITE -> "text-align:end;"
                else -> null
            }
            break
        }
    }
    if (margin == null && textAlign == null) return ""
    // Example: forced margins plus center alignment gives ' style="margin-top:0; margin-bottom:0;
    // text-align:center;"'.
    return " style=\"" + listOfNotNull(margin, textAlign).joinToString(" ") + "\""
}
