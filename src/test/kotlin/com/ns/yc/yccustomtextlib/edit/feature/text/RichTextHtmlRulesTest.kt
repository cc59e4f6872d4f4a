/*
 * Puts text into a fresh LPEditText, places style spans on it by hand with
 * SPAN_EXCLUSIVE_EXCLUSIVE, and compares getHtml's output with exact expected strings. The last
 * test then parses stored HTML with MediaUtils.htmlToSpanned and checks that both the text and the
 * bold range survive the trip.
 */
package com.ns.yc.yccustomtextlib.edit.feature.text

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import app.util6.MediaUtils
import com.ns.yc.yccustomtextlib.edit.span.MyBoldStyleSpan
import com.ns.yc.yccustomtextlib.edit.span.MyTextBackgroundColorSpan
import com.ns.yc.yccustomtextlib.edit.span.MyTextSizeSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How a paragraph's style spans are written to the stored HTML, and read back when the entry is reopened. */
@RunWith(RobolectricTestRunner::class)
class RichTextHtmlRulesTest {

    /**
     * This is the opening tag getHtml writes for a paragraph with text. An empty paragraph is
     * written as a bare <p></p> instead, as the second test shows.
     */
    private val P = "<p style=\"margin-top:0; margin-bottom:0;\">"

    /**
     * Each Triple is (span, start, end) with end exclusive. For example, (UnderlineSpan(), 12, 17)
     * on "bold italic under strike" covers exactly "under".
     */
    private fun paragraph(text: String, vararg spans: Triple<Any, Int, Int>) = LPEditText(RuntimeEnvironment.getApplication()).apply {
        setText(text)
        spans.forEach { (span, start, end) -> editableText.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    @Test
    fun eachStyleSpanBecomesItsTagAroundExactlyItsRange() {
        val html = paragraph("bold italic under strike",
            Triple(MyBoldStyleSpan(Typeface.BOLD), 0, 4), Triple(StyleSpan(Typeface.ITALIC), 5, 11),
            Triple(UnderlineSpan(), 12, 17), Triple(StrikethroughSpan(), 18, 24)).getHtml()
        // Bold, italic and underline become b, i and u tags, but strikethrough becomes a span with
        // a text-decoration style. The spaces between ranges stay outside every tag.
        assertEquals("$P<b>bold</b> <i>italic</i> <u>under</u> <span style=\"text-decoration:line-through;\">strike</span></p>", html)
    }

    @Test
    fun sizeAndBackgroundSpansAndAnEmptyParagraph() {
        // Size 24 is written as 24px. The colour 0xFFFFEE00 is ARGB, and its alpha byte is
        // dropped, which leaves #FFEE00.
        assertEquals("$P<span style=\"font-size:24px;\">big</span> on <span style=\"background-color:#FFEE00;\">yellow</span></p>",
            paragraph("big on yellow", Triple(MyTextSizeSpan(24), 0, 3), Triple(MyTextBackgroundColorSpan(0xFFFFEE00.toInt()), 7, 13)).getHtml())
        assertEquals("<p></p>", paragraph("").getHtml())
    }

    @Test
    fun storedHtmlReadsBackWithTheSameTextAndBoldRange() {
        val html = paragraph("calm warm sea", Triple(MyBoldStyleSpan(Typeface.BOLD), 5, 9)).getHtml()
        // Only the text and the bold range are compared after the round trip. single() also fails
        // if the parsed text holds more than one bold StyleSpan.
        val back = MediaUtils.htmlToSpanned(html)
        assertEquals("calm warm sea", back.toString())
        val bold = back.getSpans(0, back.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        // Range 5 to 9 of "calm warm sea" is "warm", the same range the span was placed on.
        assertEquals(5 to 9, back.getSpanStart(bold) to back.getSpanEnd(bold))
    }
}
