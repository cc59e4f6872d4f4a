package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the flag set that
 * x3_2 loads. That library is not served here; the set carries no data of its own.
 */
public final class y3_2 {
    y3_2() {}
}
