package camera;

import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.Quirks;

import java.util.ArrayList;

/**
 * Volatile, so a value written on one thread is visible to readers on other threads.
 */
public abstract class CameraInitializer {
    public static volatile Quirks config;

    static {
        // CameraX's quirk-settings observer (see CameraInitializerLibraryCopies.java) is not served
        // here; like the DeviceQuirks stand-ins in stubs/, this device has no camera quirks.
        config = new Quirks(new ArrayList<Quirk>());
    }
}
