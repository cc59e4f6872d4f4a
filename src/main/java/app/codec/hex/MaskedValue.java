/*
 * A contract for a value paired with a mask, where implementers return both as ints.
 */
package app.codec.hex;

public interface MaskedValue {
    int getMask();

    int getValue();
}
