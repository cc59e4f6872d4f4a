package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the flag set that
 * b4_2 loads. That library is not served here; the set carries no data of its own.
 */
public final class c4_2 {
    c4_2() {}
}
