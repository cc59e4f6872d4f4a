package richeditor.view;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText;
import com.ns.yc.yccustomtextlib.edit.parser.ViewType;

import app.calveno.CalveNoListLayoutView;
import app.text.state.EditorStateModel;
import callback.InfoGetter;
import callback.RichEditorCallback;

/**
 * Describes what a rich editor view needs from its host: creating and indexing items in the
 * getAllItemLayout layout, tracking the last focused text, and reaching state and callbacks.
 */
public interface RichEditorHost {
    void attachView(View view);

    void clearAll();

    View createContentView(CalveNoListLayoutView calveNoListLayoutView);

    View createItemView(CalveNoListLayoutView calveNoListLayoutView);

    View createTypedView(ViewType viewType, int index);

    LinearLayout getAllItemLayout();

    InfoGetter getInfoGetter();

    int getItemCount();

    int getItemIndex(CalveNoListLayoutView calveNoListLayoutView);

    EditText getLastFocusEditText();

    RichEditorCallback getRichEditorInnerCallback();

    EditorStateModel getStateModel();

    void insertText(int index, CharSequence text, boolean focus, boolean update, boolean scroll);

    void setLastFocusEditText(LPEditText editText);
}
