package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the memoized
 * supplier of the measurement flag set that C3_2's flags belong to. That library is not served
 * here. The readers call b.get() to load the flag set before reading a flag; here the set is the
 * holder class itself.
 */
public final class A3_2 {
    private A3_2() {}

    public static final Supplier<Object> b = new Supplier<Object>() {
        @Override
        public Object get() {
            return C3_2.class;
        }
    };
}
