/*
 * A single public mutable int field, count, starting at zero.
 */
package app.common2;

public final class IntValueHolder {
    public int count;
}
