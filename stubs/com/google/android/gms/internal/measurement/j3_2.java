package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the flag set that
 * i3 loads. That library is not served here; the set carries no data of its own.
 */
public final class j3_2 {
    j3_2() {}
}
