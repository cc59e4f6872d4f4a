/*
 * A title row for the rich editor that wraps a single LPEditText as a RichItem. Its text loads
 * from HTML and is exported as HTML inside a title div, and it reports its line ranges and editor
 * list from that field. Sizing scales the global size by 1.13, either for the whole field in dip
 * units or as a size span over the current selection. The binding is lazy, but the init block
 * reads titleEditText, so the layout is inflated during construction.
 */
package com.ns.yc.yccustomtextlib.edit.feature.title

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ns.yc.yccustomtextlib.edit.EffectScope
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import com.ns.yc.yccustomtextlib.edit.span.MyTextSizeSpan
import com.ns.yc.yccustomtextlib.edit.style.NormalStyle
import com.ns.yc.yccustomtextlib.edit.style.TextSizeStyle
import databinding.RichTitleBinding
import app.diary.importer.CommonUtils
import app.util6.MediaUtils
import line.LineRange
import app.diary.util2.DiaryUtils
import richeditor.item.RichItem

class RichTitleView(
    context: Context,
) : FrameLayout(context, null, 0),
    RichItem {
    private val binding: RichTitleBinding by lazy {
        RichTitleBinding.inflate(LayoutInflater.from(context), this, true)
    }

    val titleEditText: LPEditText
        get() = binding.titleEdit

    val titleText: String
        get() = titleEditText.text?.toString() ?: ""

    init {
        // 标题沿用一个去掉背景的普通 LPEditText 的水平内边距，垂直内边距保持不变
        val reference = LPEditText(context)
        reference.background = null
        val startPadding = reference.paddingStart
        val endPadding = reference.paddingEnd
        titleEditText.apply {
            setPadding(startPadding, paddingTop, endPadding, paddingBottom)

            includeFontPadding = false

            typeface = CommonUtils.createTypeface(550, false)
        }
    }

    fun loadFromHtml(html: String) {
        val content = "loadFromHtml: html=$html"
        Log.i(TAG, "${Thread.currentThread().name}:$content")
        titleEditText.setText(
            MediaUtils.htmlToSpanned(html)
        )
    }

    /**
     * Blank or whitespace-only text exports as an empty string, so an empty title adds no markup.
     */
    override fun getHtml(): String =
        if (titleEditText.text.isNullOrBlank()) {
            ""
        } else {
            "<div class=\"diary-title\" data-type=\"title\">${titleEditText.getHtml()}</div>"
        }

    override fun getLineRangeList(): List<LineRange> =
        titleEditText.getLineRangeList().also { lineRanges ->
            val content = "getLineRangeList: lineRanges=$lineRanges"
            Log.i(TAG, "${Thread.currentThread().name}:$content")
        }

    /**
     * Returns null when the text is null, whereas titleText falls back to an empty string.
     */
    override fun getStr(): String? {
        return titleEditText.text?.toString()
    }

    /**
     * Turning editing off also removes focusability, so the field cannot be entered by touch.
     * getEditorRanges reads isEnabled to decide whether to report this field.
     */
    override fun setEditable(editable: Boolean) {
        titleEditText.isEnabled = editable
        titleEditText.isFocusable = editable
        titleEditText.isFocusableInTouchMode = editable
    }

    override fun setTextSize(
        size: Int,
        effectScope: EffectScope,
    ) {
        // Example: size 20 gives (20 * 1.13).toInt() = 22, because toInt truncates 22.6 rather
        // than rounding it.
        val multiplier = 1.13f

        // 应用缩放系数到标题字号
        val titleSize = (size * multiplier).toInt()

        DiaryUtils.logWarning(
            TITLE_DEBUG_TAG,
            "textSize called: globalSize=$size, titleSize=$titleSize, scale=$multiplier"
        )

        // ALL passes the unscaled size to applyTitleSize, which recomputes the same scaled value.
        // Other scopes wrap only the selected range in a size span of titleSize.
        if (effectScope == EffectScope.ALL) {
            applyTitleSize(this, size)
            DiaryUtils.logWarning(
                TITLE_DEBUG_TAG,
                "textSize applied with COMPLEX_UNIT_DIP: $titleSize"
            )
        } else {
            val editable = titleEditText.editableText
            val selectionStart = titleEditText.selectionStart
            val selectionEnd = titleEditText.selectionEnd
            val style: NormalStyle<MyTextSizeSpan> = TextSizeStyle(titleSize)
            // The !! throws if the field has no editable text.
            style.applyStyle(
                editable!!,
                selectionStart,
                selectionEnd,
                true
            )
        }
    }

    /**
     * Reports the field when it is enabled, or whenever isRangeEnd is true even if it is disabled;
     * otherwise it reports no editors.
     */
    override fun getEditorRanges(isRangeEnd: Boolean): List<LPEditText> =
        if (isRangeEnd || titleEditText.isEnabled) {
            listOf(titleEditText)
        } else {
            emptyList()
        }


    companion object {
        const val DEFAULT_STYLE = 0

        private const val TAG = "RichTitleView"
        private const val TITLE_DEBUG_TAG = "TitleDebug"

        /**
         * Sets the size in dip units, so the value follows screen density but not the user's font
         * scale.
         */
        fun applyTitleSize(
            richTitleView: RichTitleView,
            baseSize: Int,
        ) {
            val multiplier = 1.13f
            val titleSize = (baseSize * multiplier).toInt()
            richTitleView.titleEditText.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                titleSize.toFloat()
            )
            val content = "applyTitleSize: baseSize=$baseSize, scale=$multiplier, titleSize=$titleSize"
            Log.i(TAG, "${Thread.currentThread().name}:$content")
        }
    }
}
