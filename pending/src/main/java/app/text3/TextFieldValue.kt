/*
 * Immutable text-field state that pairs annotated text with a selection packed into one Long; the
 * constructor clamps both ends to the text length and keeps the caller's Long when nothing
 * changes.
 */
package app.text3

import app.edit.EditSessionFlags
import app.holder.AnnotatedText
import app.holder.TextRange
import app.ranges.RangeUtils
import app.util.Helpers

class TextFieldValue(
    val text: AnnotatedText,
    selection: Long
) {

    val selection: Long

    init {
        // The packed selection holds the start in the upper 32 bits and the end in the lower 32 bits;
        // both are clamped into the text bounds.
        val maxLength = text.text.length
        val start = selection shr 32
        val s = RangeUtils.coerceInInt(start.toInt(), 0, maxLength)
        // Masking keeps the low 32 bits, so an end with bit 31 set becomes a negative Int, is
        // clamped to 0 and forces a repack.
        val end = selection and 0xFFFFFFFF
        val e = RangeUtils.coerceInInt(end.toInt(), 0, maxLength)
        // Example: with text of length 5, start 2 and end 9, the end is clamped to 5 and the
        // selection is repacked as (2, 5); start 1 and end 4 are kept as given.
        if (s.toLong() != start || e.toLong() != end) {
            this.selection = EditSessionFlags.packRange(s, e)
        } else {
            this.selection = selection
        }
    }

    val composition: TextRange? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextFieldValue) return false
        return selection == other.selection && composition == other.composition && text == other.text
    }

    override fun hashCode(): Int {
        return Helpers.combineHash(text.hashCode() * 31, 31, selection) + (composition?.let { it.a.hashCode() } ?: 0)
    }

    override fun toString(): String {
        return "TextFieldValue(" +
            "text='$text', " +
            "selection=${TextRange.a(selection)}, " +
            "composition=$composition" +
            ")"
    }
}
