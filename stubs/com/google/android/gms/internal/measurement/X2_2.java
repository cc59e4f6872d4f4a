package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the flag set
 * that W2_2 loads and Y2_2's flags belong to. That library is not served here; the set carries no
 * data of its own.
 */
public final class X2_2 {
    X2_2() {}
}
