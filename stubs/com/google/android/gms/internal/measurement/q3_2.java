package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: a holder of
 * boolean measurement flags that the app's merged measurement code reads. That library is not
 * served here. Every flag answers false; no flag service is consulted.
 */
public final class q3_2 {
    private q3_2() {}

    public static final S2_2.Flag a = new S2_2.Flag(Boolean.FALSE);
    public static final S2_2.Flag b = new S2_2.Flag(Boolean.FALSE);
}
