/*
 * Immutable value holding an option's id, label, icon and click action. Two options are equal only
 * when all four match, and the action is compared by its own equals.
 */
package app.teltador;

import kotlin.jvm.functions.Function0;

public final class DialogOption {
    public final int id;
    public final int label;
    public final int icon;
    /**
     * Must not be null, because equals and hashCode call methods on it directly.
     */
    public final Function0 onClick;

    public DialogOption(int id, int label, int icon, Function0 onClick) {
        this.id = id;
        this.label = label;
        this.icon = icon;
        this.onClick = onClick;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof DialogOption) {
            DialogOption that = (DialogOption) other;
            if (this.id == that.id) {
                if (this.label == that.label) {
                    if (this.icon == that.icon) {
                        if (this.onClick.equals(that.onClick)) return true;
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public int hashCode() {
        int result = Integer.hashCode(this.id);
        result = 31 * result + Integer.hashCode(this.label);
        result = 31 * result + Integer.hashCode(this.icon);
        // The hash combines the same four fields that equals compares, in declaration order, with
        // multiplier 31.
        result = 31 * result + this.onClick.hashCode();
        return result;
    }

    public String toString() {
        // Printed under the name Option, not DialogOption.
        return "Option(id=" + this.id + ", label=" + this.label + ", icon=" + this.icon + ", onClick=" + this.onClick + ")";
    }
}
