package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the flag set that
 * Z2_2 loads. That library is not served here; the set carries no data of its own.
 */
public final class a3_2 {
    a3_2() {}
}
