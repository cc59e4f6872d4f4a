// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Capture callbacks combined into one. */
public final class CameraCaptureCallbacks {
    private CameraCaptureCallbacks() {
    }

    /** Passes each event on to every callback it holds, in order. */
    public static final class ComboCameraCaptureCallback extends CameraCaptureCallback {
        private final List<CameraCaptureCallback> mCallbacks = new ArrayList<>();

        public ComboCameraCaptureCallback(List<CameraCaptureCallback> callbacks) {
            for (CameraCaptureCallback callback : callbacks) {
                if (!(callback instanceof NoOpCameraCaptureCallback)) {
                    mCallbacks.add(callback);
                }
            }
        }

        public List<CameraCaptureCallback> getCallbacks() {
            return Collections.unmodifiableList(mCallbacks);
        }

        @Override
        public void onCaptureStarted(int captureConfigId) {
            for (CameraCaptureCallback callback : mCallbacks) {
                callback.onCaptureStarted(captureConfigId);
            }
        }

        @Override
        public void onCaptureCompleted(int captureConfigId, CameraCaptureResult cameraCaptureResult) {
            for (CameraCaptureCallback callback : mCallbacks) {
                callback.onCaptureCompleted(captureConfigId, cameraCaptureResult);
            }
        }

        @Override
        public void onCaptureCancelled(int captureConfigId) {
            for (CameraCaptureCallback callback : mCallbacks) {
                callback.onCaptureCancelled(captureConfigId);
            }
        }
    }

    /** A callback that does nothing. */
    public static final class NoOpCameraCaptureCallback extends CameraCaptureCallback {
    }
}
