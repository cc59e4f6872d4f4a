/*
 * A single public mutable String field, text, starting as null.
 */
package app.common2;

public final class StringHolder {
    public String text = null;
}
