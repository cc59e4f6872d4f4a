package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the memoized
 * holder of the flag set (H3_2) that the app's merged measurement code touches (b.a.a) before reading a flag.
 * That library is not served here; the set is made once and carries no data.
 */
public final class G3_2 {
    private G3_2() {}

    public static final G3_2 b = new G3_2();

    public final Ref a = new Ref(new H3_2());

    /** The loaded value: a. */
    public static final class Ref {
        public final Object a;

        Ref(Object a) {
            this.a = a;
        }
    }
}
