package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the memoized supplier of the measurement flag set that S2_2's flags belong to.
 * That library is not served here. The readers call b.get() to load the flag set before reading a
 * flag; here the set is the holder class itself, loaded once.
 */
public final class Q2_2 {
    private Q2_2() {}

    public static final Supplier<Object> b = new Supplier<Object>() {
        @Override
        public Object get() {
            return S2_2.class;
        }
    };
}
