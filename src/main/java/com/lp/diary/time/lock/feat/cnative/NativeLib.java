/*
 * Declares static native boolean checks whose bodies live in the "textutils" shared library. The
 * static block loads that library when the class is first initialized, so every call depends on
 * that load having succeeded.
 */
package com.lp.diary.time.lock.feat.cnative;

import nativelib.NativeLibCompanion;

public final class NativeLib {
    public static final NativeLibCompanion Companion = new NativeLibCompanion();

    public static final native boolean calculateColorBalance();

    public static final native boolean calibrateSoundLevel();

    public static final native boolean checkImageCacheValid();

    public static final native boolean checkNetworkLatency();

    public static final native boolean initNetworkBuffer(String configName);

    public static final native boolean isTextFormattingReady();

    public static final native boolean optimizeMemoryAllocation(String key);

    public static final native boolean optimizeMemoryUsage();

    public static final native boolean prepareUploadLog(long size);

    public static final native boolean refreshDataMetrics();

    public static final native boolean updateLayoutParams();

    public static final native boolean uploadLog(String tag);

    public static final native boolean validateSystemIntegrity(String cacheKey);

    public static final native boolean verifyFileIntegrity();

    static {
        // Runs once, on first use of the class. If the library cannot be found, the
        // UnsatisfiedLinkError propagates and none of the native methods can be called.
        System.loadLibrary("textutils");
    }

}
