// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A Config that holds a fixed set of option values. */
public class OptionsBundle implements Config {
    private static final OptionsBundle EMPTY = new OptionsBundle(Collections.<Option<?>, Object>emptyMap());

    private final Map<Option<?>, Object> mOptions;

    protected OptionsBundle(Map<Option<?>, Object> options) {
        mOptions = new HashMap<>(options);
    }

    public static OptionsBundle emptyBundle() {
        return EMPTY;
    }

    @Override
    public boolean containsOption(Option<?> id) {
        return mOptions.containsKey(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <ValueT> ValueT retrieveOption(Option<ValueT> id) {
        if (!mOptions.containsKey(id)) {
            throw new IllegalArgumentException("Option does not exist: " + id);
        }
        return (ValueT) mOptions.get(id);
    }
}
