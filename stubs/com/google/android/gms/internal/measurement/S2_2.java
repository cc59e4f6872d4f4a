package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Google Play services measurement (Firebase Analytics) internal: the holder of the
 * measurement flags that the app's merged measurement code reads. That library is not served
 * here. Each flag answers a plain neutral value of the type its reader casts to (0L, "" or null,
 * false); no flag service is consulted.
 */
public final class S2_2 {
    private S2_2() {}

    /** One flag: b() answers its value. */
    public static final class Flag {
        private final Object value;

        public Flag(Object value) {
            this.value = value;
        }

        public Object b() {
            return value;
        }
    }

    public static final Flag a = new Flag(0L);
    public static final Flag a0 = new Flag(null);
    public static final Flag b0 = new Flag("");
    public static final Flag C = new Flag(Boolean.FALSE);
    public static final Flag c = new Flag(Boolean.FALSE);
    public static final Flag D = new Flag("");
    public static final Flag d = new Flag(0L);
    public static final Flag d0 = new Flag(0L);
    public static final Flag e = new Flag("");
    public static final Flag e0 = new Flag(0L);
    public static final Flag F = new Flag(0L);
    public static final Flag f = new Flag(0L);
    public static final Flag f0 = new Flag(0L);
    public static final Flag G = new Flag(0L);
    public static final Flag g = new Flag(null);
    public static final Flag g0 = new Flag(0L);
    public static final Flag H = new Flag(0L);
    public static final Flag h = new Flag("");
    public static final Flag h0 = new Flag(0L);
    public static final Flag I = new Flag(0L);
    public static final Flag i0 = new Flag(0L);
    public static final Flag J = new Flag(0L);
    public static final Flag j = new Flag(0L);
    public static final Flag j0 = new Flag(0L);
    public static final Flag K = new Flag(0L);
    public static final Flag k = new Flag(null);
    public static final Flag k0 = new Flag(0L);
    public static final Flag L = new Flag(0L);
    public static final Flag l = new Flag(null);
    public static final Flag l0 = new Flag(0L);
    public static final Flag M = new Flag(null);
    public static final Flag m = new Flag(0L);
    public static final Flag m0 = new Flag(0L);
    public static final Flag N = new Flag("");
    public static final Flag n = new Flag("");
    public static final Flag n0 = new Flag(0L);
    public static final Flag O = new Flag(0L);
    public static final Flag o = new Flag(0L);
    public static final Flag o0 = new Flag(0L);
    public static final Flag P = new Flag(0L);
    public static final Flag p = new Flag(0L);
    public static final Flag p0 = new Flag(0L);
    public static final Flag Q = new Flag(0L);
    public static final Flag q = new Flag(0L);
    public static final Flag q0 = new Flag(0L);
    public static final Flag R = new Flag(0L);
    public static final Flag r = new Flag(0L);
    public static final Flag r0 = new Flag(0L);
    public static final Flag S = new Flag(0L);
    public static final Flag s = new Flag(0L);
    public static final Flag s0 = new Flag(0L);
    public static final Flag t = new Flag(0L);
    public static final Flag t0 = new Flag(0L);
    public static final Flag U = new Flag(0L);
    public static final Flag u = new Flag(0L);
    public static final Flag u0 = new Flag("");
    public static final Flag V = new Flag(0L);
    public static final Flag v = new Flag(0L);
    public static final Flag v0 = new Flag(0L);
    public static final Flag W = new Flag(0L);
    public static final Flag w = new Flag(0L);
    public static final Flag w0 = new Flag(null);
    public static final Flag X = new Flag(0L);
    public static final Flag x = new Flag(0L);
    public static final Flag y = new Flag(0L);
    public static final Flag Z = new Flag(0L);
    public static final Flag z = new Flag(0L);
}
