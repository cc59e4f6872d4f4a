/*
 * Routes a click to a NotebookEditorView according to kind. Kind 0 toggles which card is expanded
 * and redraws the cards. Any other kind selects the tab at index, restyles the tab row, redraws
 * that tab's content and scrolls the content back to the top.
 */
package app.notebook.ui;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final NotebookEditorView editor;
    public final int index;

    public ItemClickListener(NotebookEditorView editor, int index, int kind) {
        this.kind = kind;
        this.editor = editor;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                NotebookEditorView editor = this.editor;
                // Clicking the expanded item collapses it again.
                editor.expandedIndex = editor.expandedIndex == this.index ? -1 : this.index;
                editor.refreshCards();
                return;
            }
            default: {
                NotebookEditorView editor = this.editor;
                editor.selectedTab = this.index;
                editor.updateTabSelection();
                editor.renderTabContent();
                // The newly selected tab starts at its top instead of keeping the previous tab's
                // scroll offset.
                editor.contentScroll.scrollTo(0, 0);
                return;
            }
        }
    }
}
