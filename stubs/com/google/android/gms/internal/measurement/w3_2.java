package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: a holder of
 * measurement flags that the app's merged measurement code reads. That library is not served
 * here. Each flag answers a plain neutral value of the type its reader casts to (false, 0); no
 * flag service is consulted.
 */
public final class w3_2 {
    private w3_2() {}

    public static final S2_2.Flag a = new S2_2.Flag(Boolean.FALSE);
}
