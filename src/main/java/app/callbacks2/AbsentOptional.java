/*
 * Represents the empty Optional as one shared instance: isPresent is false, get throws, orNull
 * gives null, and each or variant returns its fallback in place of a value.
 */
package app.callbacks2;

import androidx.camera.core.impl.utils.Optional;

import app.util7.AppUtils;

import androidx.core.util.Supplier;

import java.util.Objects;

public final class AbsentOptional extends Optional {

    public static final AbsentOptional INSTANCE = new AbsentOptional();

    @Override
    public boolean isPresent() {
        return false;
    }

    @Override
    public Object get() {
        throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }

    @Override
    public Object or(Object defaultValue) {
        AppUtils.checkNotNull(defaultValue, "use Optional.orNull() instead of Optional.or(null)");
        return defaultValue;
    }

    @Override
    public Optional or(Optional optional) {
        Objects.requireNonNull(optional);
        return optional;
    }

    @Override
    public Object or(Supplier supplier) {
        return supplier.get();
    }


    @Override
    public Object orNull() {
        return null;
    }

    /**
     * Identity equality is enough because INSTANCE is the only absent value kept, even after
     * deserialization through readResolve.
     */
    @Override
    public boolean equals(Object object) {
        return object == this;
    }

    @Override
    public int hashCode() {
        return 2040732332;
    }

    @Override
    public String toString() {
        return "Optional.absent()";
    }

    
    /**
     * Deserialization would otherwise create a second absent object that equals would not match;
     * returning INSTANCE keeps a single one.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    private static final long serialVersionUID = 0;

}
