/*
 * Immutable pair of two int heights that is compared, hashed and printed by value.
 */
package app.diary.sync;

import text.StringFormat;

public final class InsetHeight {
    public final int statusHeight;
    public final int navigationHeight;

    public InsetHeight(int statusHeight, int navigationHeight) {
        this.statusHeight = statusHeight;
        this.navigationHeight = navigationHeight;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal only to another InsetHeight with both fields the same; instances of other classes
        // and null give false.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InsetHeight)) {
            return false;
        }
        InsetHeight insetHeight = (InsetHeight) obj;
        int n = insetHeight.statusHeight;
        if (statusHeight != n) {
            return false;
        }
        int n2 = insetHeight.navigationHeight;
        return this.navigationHeight == n2;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * statusHeight + navigationHeight, since Integer.hashCode returns the int
        // itself; for example (10, 5) gives 315, and equal objects share a hash.
        int n = statusHeight * 31;
        n += Integer.hashCode(navigationHeight);
        return n;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("InsetHeight(statusHeight=");
        sb.append(statusHeight);
        sb.append(", navigationHeight=");
        // appendAndBuild receives the second height and the closing parenthesis to finish the
        // text.
        return StringFormat.appendAndBuild(sb, navigationHeight, ")");
    }
}
