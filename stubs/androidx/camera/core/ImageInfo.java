// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core;

import androidx.camera.core.impl.TagBundle;

/** The metadata of an ImageProxy. */
public interface ImageInfo {
    TagBundle getTagBundle();
}
