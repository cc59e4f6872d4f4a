package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the memoized
 * holder of the flag set that the app's merged measurement code touches (b.a.a) before reading a flag.
 * That library is not served here; the set is made once and carries no data.
 */
public final class S3_2 {
    private S3_2() {}

    public static final S3_2 b = new S3_2();

    public final Ref a = new Ref(new Object());

    /** The loaded value: a. */
    public static final class Ref {
        public final Object a;

        Ref(Object a) {
            this.a = a;
        }
    }
}
