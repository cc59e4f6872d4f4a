// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl.utils;

import androidx.core.util.Supplier;

import java.io.Serializable;

/** An immutable value that may be absent (Guava's Optional, as CameraX carries it). */
public abstract class Optional<T> implements Serializable {
    private static final long serialVersionUID = 0;

    protected Optional() {
    }

    public abstract boolean isPresent();

    public abstract T get();

    public abstract T or(T defaultValue);

    public abstract Optional<T> or(Optional<? extends T> secondChoice);

    public abstract T or(Supplier<? extends T> supplier);

    public abstract T orNull();

    @Override
    public abstract boolean equals(Object object);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
