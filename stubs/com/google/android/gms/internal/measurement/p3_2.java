package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the flag set
 * that o3_2 loads and q3_2's flags belong to. That library is not served here; the set carries no
 * data of its own.
 */
public final class p3_2 {
    p3_2() {}
}
