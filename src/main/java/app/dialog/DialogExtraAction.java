/*
 * Immutable pair of a title string and a click dispatcher, compared and hashed by both values, so
 * equal pairs collapse into one entry in sets and maps.
 */
package app.dialog;

import app.callbacks.BoundActionDispatcher;

public final class DialogExtraAction {
    public final String title;
    public final BoundActionDispatcher onClick;

    public DialogExtraAction(String title, BoundActionDispatcher onClick) {
        this.title = title;
        this.onClick = onClick;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DialogExtraAction) {
                DialogExtraAction dialogExtraAction = (DialogExtraAction) obj;
                // Both fields must be non-null, because equals and hashCode call methods on them
                // without checks.
                if (this.title.equals(dialogExtraAction.title) && this.onClick.equals(dialogExtraAction.onClick)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 31 times the title hash plus the onClick hash, built from the same two fields equals
        // compares.
        return this.onClick.hashCode() + (this.title.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "DialogExtraAction(title=" + this.title + ", onClick=" + this.onClick + ")";
    }
}
