/*
 * Defers a call to NotebookEditorView.addTabCard as a Kotlin Function0. The constructor captures
 * the container, index, style, editor, card and label. invoke later passes all six to addTabCard
 * unchanged and returns kotlin.Unit.INSTANCE, so the work runs only when the holder chooses to
 * call it.
 */
package app.notebook.ui;

import android.widget.LinearLayout;

public final class DeferredStyleAction implements kotlin.jvm.functions.Function0 {
    public final LinearLayout container;
    public final int index;
    public final NotebookStyle style;
    public final NotebookEditorView editor;
    public final LinearLayout card;
    public final String label;

    public DeferredStyleAction(LinearLayout container, int index, NotebookStyle style, NotebookEditorView editor, LinearLayout card, String label) {
        this.container = container;
        this.index = index;
        this.style = style;
        this.editor = editor;
        this.card = card;
        this.label = label;
    }

    @Override
    public final Object invoke() {
        NotebookEditorView.addTabCard(this.container, this.index, this.style, this.editor, this.card, this.label);
        return kotlin.Unit.INSTANCE;
    }
}
