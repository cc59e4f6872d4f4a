/*
 * Image block for the rich editor. It adds no spans or plain text and reports one line range as
 * tall as the view. It exports to HTML as an img tag whose src is name, so the block's file name
 * is what gets written.
 */
package com.ns.yc.yccustomtextlib.edit.feature.image

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.imageview.ShapeableImageView

import line.LineRange
import richeditor.item.RichItem

internal class RichImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShapeableImageView(context, attrs, defStyleAttr), RichItem {
    var sourcePath: String? = null
    var name: String? = null

    override fun collectSpans(all: Boolean): List<Any> = emptyList()

    override fun getLineRangeList(): List<LineRange> = listOf(
        LineRange(
            this.height, RichImageView::class.java.simpleName, ""
        )
    )

    override fun getStr(): String? = null

    /**
     * Plain string concatenation is used, so a null name is written into src as the text null.
     */
    override fun getHtml(): String = "<img src=\"" + name + "\"></img>"

    override fun setItemVisible(visible: Boolean) {

    }

}
