/*
 * Renders summary text into a TextView with styled spans. setSummaryText fills textFormat with
 * each content string, sizes the whole text at 15dp in the given color or black, and gives each
 * bigAndLight entry 21dp bold text coloured with colorCount. getColorCount returns colorCount in
 * every mode.
 */
package app.text2

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import app.util.MathUtils
import com.airbnb.lottie.model.content.GradientColor
import com.airbnb.lottie.parser.moshi.JsonReader
import com.lp.diary.time.lock.feature.summary.ContentConfig

class GradientColorParser(val mode: Int) {

    /**
     * The primary constructor alone leaves colorCount at 0; this one sets it after the primary
     * runs.
     */
    constructor(count: Int, mode: Int) : this(mode) {
        colorCount = count
    }


    fun getColorCount() = when (mode) {
        7 -> colorCount
        8 -> colorCount
        else -> colorCount
    }


    fun setSummaryText(textView: TextView, contents: List<ContentConfig>, textFormat: String, color: Int?) {
        val formattedText = String.format(textFormat, *contents.map { it.content }.toTypedArray())
        val spannableString = SpannableString(formattedText)
        val length = formattedText.length
        val textColor = color ?: Color.BLACK

        // The true flag makes the size device-independent pixels rather than raw pixels.
        spannableString.setSpan(AbsoluteSizeSpan(15, true), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(textColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        contents.forEach { content ->
            if (content.bigAndLight) {
                // indexOf finds the first match in the whole formatted text, so a string that also
                // appears earlier, such as in the format itself, gets styled at that earlier spot.
                val index = formattedText.indexOf(content.content)
                val endIndex = index + content.content.length
                spannableString.setSpan(AbsoluteSizeSpan(21, true), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(colorCount), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(StyleSpan(Typeface.BOLD), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        textView.text = spannableString
    }


    @JvmField
    var colorCount: Int = 0
}
