package text.align

import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.EditText
import com.ns.yc.yccustomtextlib.edit.EffectScope

/**
 * Applies a text colour or size to one EditText of the rich editor: over its whole text
 * (EffectScope.ALL), over the lines the cursor or selection touches (LINE), or over the
 * selection only (SELETED). The editor keeps one shared instance in [instance].
 */
class EditTextEffectHelper {

    fun applyTextColor(editText: EditText, color: Int, scope: EffectScope) = applyColor(editText, color, scope)

    companion object {
        @JvmStatic
        var instance: EditTextEffectHelper? = null

        @JvmStatic
        fun applyColor(editText: EditText, color: Int, scope: EffectScope) {
            if (scope == EffectScope.ALL) {
                editText.setTextColor(color)
                return
            }
            val range = rangeOf(editText, scope) ?: return
            editText.editableText.setSpan(ForegroundColorSpan(color), range.first, range.second, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        /** [size] is in dp, the unit the editor's size spans carry. */
        @JvmStatic
        fun applySize(editText: EditText, size: Int, scope: EffectScope) {
            if (scope == EffectScope.ALL) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
                return
            }
            val range = rangeOf(editText, scope) ?: return
            editText.editableText.setSpan(AbsoluteSizeSpan(size, true), range.first, range.second, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        /** Start and end of the text the scope covers, or null when it covers nothing. */
        private fun rangeOf(editText: EditText, scope: EffectScope): Pair<Int, Int>? {
            val text = editText.editableText
            var start = minOf(editText.selectionStart, editText.selectionEnd).coerceAtLeast(0)
            var end = maxOf(editText.selectionStart, editText.selectionEnd).coerceAtLeast(0)
            if (scope == EffectScope.LINE) {
                start = if (start == 0) 0 else text.lastIndexOf('\n', start - 1) + 1
                val lineEnd = text.indexOf('\n', end)
                end = if (lineEnd < 0) text.length else lineEnd
            }
            return if (start < end) start to end else null
        }
    }
}
