package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the flag set that
 * K2_2 loads. That library is not served here; the set carries no data of its own.
 */
public final class L2_2 {
    L2_2() {}
}
