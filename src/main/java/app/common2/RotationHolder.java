/*
 * Immutable wrapper for one int rotation fixed at construction.
 */
package app.common2;

public final class RotationHolder {
    public final int rotation;

    public RotationHolder(int rotation) {
        this.rotation = rotation;
    }
}
