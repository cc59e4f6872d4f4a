/*
 * Singleton bridge to the notebook_layout_jni native library, which is loaded when the class
 * initialises; execute handles a single byte request, while the streaming calls share a long
 * engine handle from createStream or resumeStream.
 */
package dev.obtafen.core;

public final class NativeLayout {
    public static final NativeLayout INSTANCE = new NativeLayout();

    static {
        System.loadLibrary("notebook_layout_jni");
    }

    public native byte[] execute(byte[] requestData);
    public native long createStream();
    public native byte[] appendStream(long engine, byte[] chunk, NativePageSink callback);
    public native byte[] finishStream(long engine, NativePageSink callback);
    public native byte[] checkpointStream(long engine);
    public native long resumeStream(byte[] data);
    public native void destroyStream(long engine);
}
