package spans

import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan

/**
 * The order in which the editor's HTML writer (LPEditText, via utils.MultiComparator kind 24)
 * opens the tags of the character spans that cover one run of text: style (b/i), typeface (tt),
 * super/subscript, underline, strikethrough, link, image, absolute and relative size, text colour,
 * background colour, then any other span. The writer closes them in reverse, so sorting the spans
 * of a run by this rank makes the tags nest the same way on every run.
 */
object SpanRanks {
    @JvmStatic
    fun rankOf(span: CharacterStyle): Int = when (span) {
        is StyleSpan -> 0
        is TypefaceSpan -> 1
        is SuperscriptSpan -> 2
        is SubscriptSpan -> 3
        is UnderlineSpan -> 4
        is StrikethroughSpan -> 5
        is URLSpan -> 6
        is ImageSpan -> 7
        is AbsoluteSizeSpan -> 8
        is RelativeSizeSpan -> 9
        is ForegroundColorSpan -> 10
        is BackgroundColorSpan -> 11
        else -> 12
    }
}
