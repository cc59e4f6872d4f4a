// Stand-in for CameraX (androidx.camera:camera-camera2), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.camera2.impl;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.core.impl.Config;

import java.util.HashMap;
import java.util.Map;

/** The Camera2 capture request options a capture carries. */
public final class Camera2ImplConfig {
    private final Map<CaptureRequest.Key<?>, Object> mOptions;

    Camera2ImplConfig(Map<CaptureRequest.Key<?>, Object> options) {
        mOptions = new HashMap<>(options);
    }

    @SuppressWarnings("unchecked")
    public <ValueT> ValueT getCaptureRequestOption(CaptureRequest.Key<ValueT> key, ValueT valueIfMissing) {
        return mOptions.containsKey(key) ? (ValueT) mOptions.get(key) : valueIfMissing;
    }

    /**
     * Collects capture request options. An option already set keeps its value unless the new
     * priority is at least as strong (ALWAYS_OVERRIDE strongest, OPTIONAL weakest).
     */
    public static final class Builder {
        private final Map<CaptureRequest.Key<?>, Object> mOptions = new HashMap<>();
        private final Map<CaptureRequest.Key<?>, Config.OptionPriority> mPriorities = new HashMap<>();

        public <ValueT> Builder setCaptureRequestOptionWithPriority(CaptureRequest.Key<ValueT> key,
                ValueT value, Config.OptionPriority priority) {
            Config.OptionPriority previous = mPriorities.get(key);
            if (previous == null || priority.ordinal() <= previous.ordinal()) {
                mOptions.put(key, value);
                mPriorities.put(key, priority);
            }
            return this;
        }

        public Camera2ImplConfig build() {
            return new Camera2ImplConfig(mOptions);
        }
    }
}
