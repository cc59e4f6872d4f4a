// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.Quirks;

import java.util.ArrayList;

/**
 * The quirks of the device the app runs on. This stand-in's device has no camera, so none of
 * the camera workarounds apply and the list is empty.
 */
public final class DeviceQuirks {
    private static final Quirks QUIRKS = new Quirks(new ArrayList<Quirk>());

    private DeviceQuirks() {
    }

    /** The quirk of the given type, or null when the device does not have it. */
    public static <T extends Quirk> T get(Class<T> quirkClass) {
        return QUIRKS.get(quirkClass);
    }
}
