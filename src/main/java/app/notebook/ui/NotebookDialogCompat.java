/*
 * NotebookDialog subclass whose constructor passes seven of its arguments to the parent and which
 * adds a public showing field that starts false.
 */
package app.notebook.ui;

import android.app.Activity;


public final class NotebookDialogCompat extends NotebookDialog {
    public boolean showing;

    public NotebookDialogCompat(Activity activity, String title, String message, String negativeLabel, Boolean cancelable, NotebookDialog.Placement placement, String failMessage, int flags) {
        super(activity, title, message, negativeLabel, cancelable, placement, failMessage);
    }
}
