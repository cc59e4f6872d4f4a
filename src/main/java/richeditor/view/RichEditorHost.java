package richeditor.view;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView;
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText;
import com.ns.yc.yccustomtextlib.edit.parser.ViewType;

import app.calveno.CalveNoListLayoutView;
import app.text.state.EditorStateModel;
import richeditor.view.InfoGetter;
import editor.RichEditorCallback;

/**
 * Describes what a rich editor view needs from its host: creating and indexing items in the
 * getAllItemLayout layout, tracking the last focused text, and reaching state and callbacks.
 */
public interface RichEditorHost {
    /** Takes [view] out of the item list. */
    void removeItem(View view);

    default void attachView(View view) {
        removeItem(view);
    }

    void clearAll();

    View createContentView(CalveNoListLayoutView calveNoListLayoutView);

    View createItemView(CalveNoListLayoutView calveNoListLayoutView);

    View createTypedView(ViewType viewType, int index);

    LinearLayout getAllItemLayout();

    InfoGetter getInfoGetter();

    int getItemCount();

    int indexOfItem(CalveNoListLayoutView calveNoListLayoutView);

    default int getItemIndex(CalveNoListLayoutView calveNoListLayoutView) {
        return indexOfItem(calveNoListLayoutView);
    }

    EditText getLastFocusEditText();

    RichEditorCallback getRichEditorInnerCallback();

    EditorStateModel getStateModel();

    void insertText(int index, CharSequence text, boolean focus, boolean update, boolean scroll);

    /** Hands an edit text whose caret is at its start (backspace) over to the host. */
    void handleEditText(LPEditText editText);

    default void setLastFocusEditText(LPEditText editText) {
        handleEditText(editText);
    }

    /** Focuses the edit text nearest to a tap at (x, y) in the item list. */
    default void focusNearestEditText(float x, float y) {
    }

    /**
     * The function bar of a picture block was tapped: the block is deleted, after the host's
     * confirmation when it has an InfoGetter.
     */
    default void saveToLastImageBlock(RichImageLayoutView view, InfoGetter getter) {
        if (!(this instanceof HyperTextEditorView)) {
            return;
        }
        LayoutCallback remove = new LayoutCallback((HyperTextEditorView) this, view, 0);
        if (getter != null) {
            getter.deleteImage(remove);
        } else {
            remove.invoke(true);
        }
    }
}
