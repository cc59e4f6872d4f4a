package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the flag set that
 * J3_2 loads. That library is not served here; the set carries no data of its own.
 */
public final class K3_2 {
    K3_2() {}
}
