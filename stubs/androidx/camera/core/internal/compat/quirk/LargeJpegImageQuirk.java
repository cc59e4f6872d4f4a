// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.internal.compat.quirk;

import android.os.Build;

import androidx.camera.core.impl.Quirk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Device quirk: captured JPEGs carry padding after the end-of-image marker. */
public class LargeJpegImageQuirk implements Quirk {
    /** Samsung models whose JPEGs are padded (the few this stand-in knows of). */
    public static final Set<String> SAMSUNG_DEVICE_MODELS = new HashSet<>(Arrays.asList(
            "SM-A520F", "SM-A520L", "SM-A520K", "SM-A520S", "SM-A520W", "SM-A5200"));

    /** Vivo devices also pad their JPEGs. */
    public static boolean isVivoDevice() {
        return "vivo".equals(Build.BRAND.toLowerCase(Locale.US));
    }
}
