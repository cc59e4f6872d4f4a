/*
 * Singleton over a native decode in notebook_layout_jni, loaded at class initialisation, that
 * takes PNG bytes, rectangle edges, a target Bitmap and a cancellation callback.
 */
package dev.obtafen.ui;

import android.graphics.Bitmap;

public final class PNGRegionDecoder {
    public static final PNGRegionDecoder INSTANCE = new PNGRegionDecoder();

    private PNGRegionDecoder() {}

    static {
        System.loadLibrary("notebook_layout_jni");
    }

    public native boolean decode(byte[] data, int left, int top, int right, int bottom, Bitmap output, PNGDecodeCancellation callback);
}
