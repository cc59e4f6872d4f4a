// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.processing.concurrent;

import java.util.HashMap;

/** A node that draws two input streams into its outputs. Only its output map is used here. */
public final class DualSurfaceProcessorNode {
    private DualSurfaceProcessorNode() {
    }

    /** The node's outputs, keyed by their configuration. */
    public static class Out extends HashMap<Object, Object> {
    }
}
