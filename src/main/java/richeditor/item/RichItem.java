package richeditor.item;

import android.text.Layout;
import android.widget.EditText;
import com.ns.yc.yccustomtextlib.edit.EffectScope;
import java.util.Collections;
import java.util.List;
import line.LineRange;

/**
 * One block of the rich editor's item list (title, text, image, video, sound, to-do list).
 * The editor walks its children through this interface: plain text and HTML for saving, the
 * line bands for the long-image export, and the style changes that apply to every block.
 * A block that has nothing to do for a call keeps the default.
 */
public interface RichItem {

    /** HTML fragment of this block, concatenated with the others when the entry is saved. */
    String getHtml();

    /** Plain text of this block, or null when it has none. */
    String getStr();

    /** Bands of this block, top to bottom. */
    List<LineRange> getLineRangeList();

    default void setEditable(boolean editable) {
        applyEditable(editable);
    }

    default void applyEditable(boolean editable) {
    }

    default void setTextSize(int size, EffectScope effectScope) {
        applyTextSize((float) size, effectScope);
    }

    default void applySize(int size, EffectScope scope) {
        setTextSize(size, scope);
    }

    default void applyTextSize(float size, EffectScope scope) {
    }

    default void applyColor(int color, EffectScope scope) {
        applyTextColor(color, scope);
    }

    default void applyTextColor(int color, EffectScope scope) {
    }

    default void applyEffectColor(int color, EffectScope scope) {
        applyColor(color, scope);
    }

    default void applyAlpha(float alpha, EffectScope scope) {
    }

    default void applyLineSpacing(float spacingMultiplier, EffectScope scope) {
    }

    default void applyBottomMargin(float lineSpace, EffectScope scope) {
    }

    default void applyBackgroundColor(int color, EffectScope scope) {
    }

    default void applyStyleMask(int mask, EffectScope scope) {
    }

    default void applyEffectIndent(int indentFirstLine, EffectScope scope) {
    }

    default void applyAlignment(Layout.Alignment alignment, EffectScope scope) {
    }

    default void setAlignment(Layout.Alignment alignment, EffectScope scope) {
        applyAlignment(alignment, scope);
    }

    default void clearStyle() {
        resetStyle();
    }

    default void resetStyle() {
    }

    /** Releases what the block holds (players, listeners) when the editor is cleared. */
    default void clear() {
        release();
    }

    default void release() {
    }

    default void setItemVisible(boolean visible) {
        setFuncVisible(visible);
    }

    default void setFuncVisible(boolean visible) {
    }

    /** The edit texts of this block; the title edit only when asked for. */
    default List<? extends EditText> getEditorRanges(boolean isRangeEnd) {
        return getAllEditTexts(isRangeEnd);
    }

    default List<? extends EditText> getAllEditTexts(boolean includeTitleEdit) {
        return Collections.emptyList();
    }

    default List<? extends EditText> getTextViews(boolean includeTitleEdit) {
        return getEditorRanges(includeTitleEdit);
    }

    /** The spans or sub-items that the block holds. */
    default List<Object> collectSpans(boolean all) {
        return getItems(all);
    }

    default List<Object> getItems(boolean all) {
        return getSubItems(all);
    }

    default List<Object> getSubItems(boolean all) {
        return Collections.emptyList();
    }
}
