// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import android.util.ArrayMap;

import java.util.Map;

/** Tags that a capture request carries and its results and images report back. */
public class TagBundle {
    private static final TagBundle EMPTY = new TagBundle(new ArrayMap<>());

    protected final Map<String, Object> mTagMap;

    protected TagBundle(Map<String, Object> source) {
        mTagMap = source;
    }

    public static TagBundle emptyBundle() {
        return EMPTY;
    }

    public Object getTag(String key) {
        return mTagMap.get(key);
    }
}
