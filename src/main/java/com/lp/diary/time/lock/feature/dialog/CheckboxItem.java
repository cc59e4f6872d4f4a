/*
 * Immutable value pairing a label with the action run when the checkbox choice is confirmed.
 * Equality and hashing use both fields, so two items match only when both label and action are
 * equal.
 */
package com.lp.diary.time.lock.feature.dialog;

import com.lp.diary.time.lock.feature.home.HomeActionRunnable;

public final class CheckboxItem {

    public final String label;
    public final HomeActionRunnable onConfirmed;

    public CheckboxItem(String label, HomeActionRunnable onConfirmed) {
        this.label = label;
        this.onConfirmed = onConfirmed;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CheckboxItem)) {
            return false;
        }
        CheckboxItem checkboxItem = (CheckboxItem) obj;
        return this.label.equals(checkboxItem.label) && this.onConfirmed.equals(checkboxItem.onConfirmed);
    }

    @Override
    public int hashCode() {
        // The hash is the label hash times 31 plus the action hash; for example, label hash 2 and
        // action hash 5 give 67.
        int iHashCode = this.label.hashCode() * 31;
        return this.onConfirmed.hashCode() + iHashCode;
    }

    @Override
    public String toString() {
        return "Checkbox(label=" + this.label + ", onConfirmed=" + this.onConfirmed + ")";
    }
}
