// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;

/** Device quirk: still capture fails for certain stream combinations. */
public class ImageCaptureFailedForSpecificCombinationQuirk implements Quirk {
}
