package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the memoized supplier of the measurement flag set that F3_2's flags belong to.
 * That library is not served here. The readers call b.get() to load the flag set before reading a
 * flag; here the set is the holder class itself, loaded once.
 */
public final class D3_2 {
    private D3_2() {}

    public static final Supplier<Object> b = new Supplier<Object>() {
        @Override
        public Object get() {
            return F3_2.class;
        }
    };

    /** Loads the flag set (the readers call this before checking a flag). */
    public static Object a() {
        return b.get();
    }
}
