// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import android.util.Size;

import java.util.Map;

/** The sizes that bound each SurfaceConfig.ConfigSize for one camera, per image format. */
public final class SurfaceSizeDefinition {
    private final Size mAnalysisSize;
    private final Map<Integer, Size> mS720pSizeMap;
    private final Size mPreviewSize;
    private final Map<Integer, Size> mS1440pSizeMap;
    private final Size mRecordSize;
    private final Map<Integer, Size> mMaximumSizeMap;
    private final Map<Integer, Size> mUltraMaximumSizeMap;

    public SurfaceSizeDefinition(Size analysisSize, Map<Integer, Size> s720pSizeMap, Size previewSize,
            Map<Integer, Size> s1440pSizeMap, Size recordSize, Map<Integer, Size> maximumSizeMap,
            Map<Integer, Size> ultraMaximumSizeMap) {
        mAnalysisSize = analysisSize;
        mS720pSizeMap = s720pSizeMap;
        mPreviewSize = previewSize;
        mS1440pSizeMap = s1440pSizeMap;
        mRecordSize = recordSize;
        mMaximumSizeMap = maximumSizeMap;
        mUltraMaximumSizeMap = ultraMaximumSizeMap;
    }

    public Size getAnalysisSize() {
        return mAnalysisSize;
    }

    public Map<Integer, Size> getS720pSizeMap() {
        return mS720pSizeMap;
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public Map<Integer, Size> getS1440pSizeMap() {
        return mS1440pSizeMap;
    }

    public Size getRecordSize() {
        return mRecordSize;
    }

    public Map<Integer, Size> getMaximumSizeMap() {
        return mMaximumSizeMap;
    }

    public Map<Integer, Size> getUltraMaximumSizeMap() {
        return mUltraMaximumSizeMap;
    }
}
