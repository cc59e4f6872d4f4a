/*
 * Callback that records one choice for a question slot in the dialog's selectedIndices. It clears
 * the answer field when the choice changes, then shows the label on the button and in the button's
 * accessibility description.
 */
package app.lock.callbacks;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class TitleUpdater implements Function0 {
    public final SecurityQuestionsDialog state;
    public final int index;
    public final int value;
    public final EditText input;
    public final Button button;
    public final String label;
    public final TextView tv_title;

    public TitleUpdater(SecurityQuestionsDialog state, int index, int value, EditText input, Button button, String label, TextView tv_title) {
        this.state = state;
        this.index = index;
        this.value = value;
        this.input = input;
        this.button = button;
        this.label = label;
        this.tv_title = tv_title;
    }

    @Override
    public Object invoke() {
        // The check runs before the store, so a different choice discards the typed answer while
        // picking the same value again keeps it.
        if (state.selectedIndices[index] != value) input.setText("");
        state.selectedIndices[index] = value;
        button.setText(label + "  ▾");
        // Example: a title of "Question 1" and a label of "Pet" give "Question 1: Pet" for screen
        // readers, while the visible text adds a down arrow.
        button.setContentDescription(tv_title.getText() + ": " + label);
        return Unit.INSTANCE;
    }
}
