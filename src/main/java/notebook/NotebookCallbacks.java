/*
 * Holds six notebook callbacks as one value, with equality, hashing and text over all of them. The
 * constructor maps its parameters to fields in declaration order, so the sixth parameter becomes
 * deleteNotebook. toString always reports a fixed quickAddEntries=null between leaveLibrary and
 * emptyNotebook.
 */
package notebook;

import app.notebook.NotebookItemActions;
import app.notebook.NotebookLabelResolver;
import app.notebook.NotebookLeaveAction;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function0;

public final class NotebookCallbacks {
    public final NotebookLabelResolver editEntry;
    public final NotebookItemActions createEntry;
    public final Function0 leaveLibrary;
    public final NotebookItemActions emptyNotebook;
    public final NotebookItemActions manageEntries;
    public final Function1 deleteNotebook;

    public NotebookCallbacks(
            NotebookLabelResolver notebookLabelResolver,
            NotebookItemActions notebookItemActions,
            NotebookLeaveAction notebookLeaveAction,
            NotebookItemActions notebookItemActions2,
            NotebookItemActions notebookItemActions3,
            Function1 notebookLoadCoroutine) {
        this.editEntry = notebookLabelResolver;
        this.createEntry = notebookItemActions;
        this.leaveLibrary = notebookLeaveAction;
        this.emptyNotebook = notebookItemActions2;
        this.manageEntries = notebookItemActions3;
        this.deleteNotebook = notebookLoadCoroutine;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NotebookCallbacks)) {
            return false;
        }
        NotebookCallbacks that = (NotebookCallbacks) obj;
        return this.editEntry.equals(that.editEntry)
                && this.createEntry.equals(that.createEntry)
                && this.leaveLibrary.equals(that.leaveLibrary)
                && this.emptyNotebook.equals(that.emptyNotebook)
                && this.manageEntries.equals(that.manageEntries)
                && this.deleteNotebook.equals(that.deleteNotebook);
    }

    // The always-null quickAddEntries slot contributes 0, hence the extra factor of 31 (961).
    public final int hashCode() {
        // Example: if all six hashes are 1, the steps give 31, 32, 992, 993, 954273, 954274,
        // 29582494, 29582495, 917057345 and finally 917057346.
        return this.deleteNotebook.hashCode() + ((this.manageEntries.hashCode() + ((this.emptyNotebook.hashCode() + ((this.leaveLibrary.hashCode() + ((this.createEntry.hashCode() + (this.editEntry.hashCode() * 31)) * 31)) * 961)) * 31)) * 31);
    }

    public final String toString() {
        return "NotebookCallbacks(editEntry=" + this.editEntry + ", createEntry=" + this.createEntry + ", leaveLibrary=" + this.leaveLibrary + ", quickAddEntries=null, emptyNotebook=" + this.emptyNotebook + ", manageEntries=" + this.manageEntries + ", deleteNotebook=" + this.deleteNotebook + ")";
    }
}
