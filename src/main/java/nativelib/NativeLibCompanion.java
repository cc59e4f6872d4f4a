package nativelib;

/**
 * The companion holder of {@link com.lp.diary.time.lock.feat.cnative.NativeLib}; its native
 * methods are static, so nothing is called on it.
 */
public final class NativeLibCompanion {
}
