/*
 * Video block for the rich editor, drawn as an image view. It adds no spans or text, reports one
 * line range as tall as the view, and exports to HTML as a video tag pointing at absolutePath.
 */
package com.ns.yc.yccustomtextlib.edit.feature.rich

import android.content.Context
import android.graphics.Bitmap

import com.google.android.material.imageview.ShapeableImageView

import line.LineRange
import richeditor.item.RichItem

internal class HyperVideoView(
    context: Context
) : ShapeableImageView(context, null, 0), RichItem {
    var bitmap: Bitmap? = null
    var absolutePath: String? = null


    override fun collectSpans(all: Boolean): List<Any> = emptyList()

    override fun getLineRangeList(): List<LineRange> = listOf(
        LineRange(
            this.height, HyperVideoView::class.java.simpleName, ""
        )
    )

    override fun getStr(): String? = null

    /**
     * The first line has no indent, so trimIndent removes nothing and the source line keeps its
     * two spaces. A null absolutePath is interpolated as the text null.
     */
    override fun getHtml(): String = """<video width="320" height="240" controls>
  <source src="$absolutePath" type="video/mp4">
</video>""".trimIndent()

    override fun setItemVisible(visible: Boolean) {

    }

}
