package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the memoized
 * holder of the measurement flag set (X2_2) that Y2_2's flags belong to. That library is not served
 * here. The readers touch b.a.a (the loaded set) before reading a flag; here the set is a plain
 * X2_2 made once.
 */
public final class W2_2 {
    private W2_2() {}

    public static final W2_2 b = new W2_2();

    public final Ref a = new Ref(new X2_2());

    /** The loaded value: a. */
    public static final class Ref {
        public final Object a;

        Ref(Object a) {
            this.a = a;
        }
    }
}
