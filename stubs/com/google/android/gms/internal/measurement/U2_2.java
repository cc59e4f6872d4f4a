package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the flag set that
 * T2_2 loads. That library is not served here; the set carries no data of its own.
 */
public final class U2_2 {
    U2_2() {}
}
