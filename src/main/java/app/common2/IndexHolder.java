/*
 * A single public mutable int field, index, starting at zero.
 */
package app.common2;

public final class IndexHolder {
    public int index;
}
