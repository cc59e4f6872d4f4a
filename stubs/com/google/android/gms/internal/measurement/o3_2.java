package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the memoized
 * holder of the measurement flag set (p3_2) that q3_2's flags belong to. That library is not served
 * here. The readers touch b.a.a (the loaded set) before reading a flag; here the set is a plain
 * p3_2 made once.
 */
public final class o3_2 {
    private o3_2() {}

    public static final o3_2 b = new o3_2();

    public final Ref a = new Ref(new p3_2());

    /** The loaded value: a. */
    public static final class Ref {
        public final Object a;

        Ref(Object a) {
            this.a = a;
        }
    }
}
