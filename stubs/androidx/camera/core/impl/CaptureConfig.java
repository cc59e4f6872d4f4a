// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

/** One capture request: the options it carries. */
public final class CaptureConfig {
    public static final Config.Option<Integer> OPTION_ROTATION =
            Config.Option.create("camerax.core.captureConfig.rotation", int.class);
    public static final Config.Option<Integer> OPTION_JPEG_QUALITY =
            Config.Option.create("camerax.core.captureConfig.jpegQuality", Integer.class);

    private final Config mImplementationOptions;

    public CaptureConfig(Config implementationOptions) {
        mImplementationOptions = implementationOptions;
    }

    public Config getImplementationOptions() {
        return mImplementationOptions;
    }
}
