// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

import android.graphics.ImageFormat;
import android.util.Size;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One stream of a camera session: its format class, size class and stream use case. */
public class SurfaceConfig {
    /** The config type of each image format that is not PRIV. */
    public static final Map<Integer, ConfigType> FORMAT_CONFIG_TYPES;
    /** The size classes that stand for one fixed size each. */
    public static final List<ConfigSize> FIXED_SIZE_CONFIG_SIZES =
            Collections.unmodifiableList(Arrays.asList(ConfigSize.S720P_16_9, ConfigSize.S1440P_4_3));

    static {
        Map<Integer, ConfigType> types = new HashMap<>();
        types.put(ImageFormat.YUV_420_888, ConfigType.YUV);
        types.put(ImageFormat.JPEG, ConfigType.JPEG);
        types.put(ImageFormat.JPEG_R, ConfigType.JPEG_R);
        types.put(ImageFormat.RAW_SENSOR, ConfigType.RAW);
        FORMAT_CONFIG_TYPES = Collections.unmodifiableMap(types);
    }

    private final ConfigType mConfigType;
    private final ConfigSize mConfigSize;
    private final StreamUseCase mStreamUseCase;

    public SurfaceConfig(ConfigType configType, ConfigSize configSize, StreamUseCase streamUseCase) {
        mConfigType = configType;
        mConfigSize = configSize;
        mStreamUseCase = streamUseCase;
    }

    public ConfigType getConfigType() {
        return mConfigType;
    }

    public ConfigSize getConfigSize() {
        return mConfigSize;
    }

    public StreamUseCase getStreamUseCase() {
        return mStreamUseCase;
    }

    /** The format class of a stream. */
    public enum ConfigType {
        PRIV,
        YUV,
        JPEG,
        JPEG_R,
        RAW
    }

    /** The size class of a stream, ordered by size. */
    public enum ConfigSize {
        VGA(0, null),
        S720P_16_9(1, new Size(1280, 720)),
        PREVIEW(2, null),
        S1440P_4_3(3, new Size(1920, 1440)),
        RECORD(4, null),
        MAXIMUM(5, null),
        ULTRA_MAXIMUM(6, null),
        NOT_SUPPORT(7, null);

        final int mId;
        private final Size mRelatedFixedSize;

        ConfigSize(int id, Size relatedFixedSize) {
            mId = id;
            mRelatedFixedSize = relatedFixedSize;
        }

        int getId() {
            return mId;
        }

        /** The one size this class stands for, or null for a class that covers a range. */
        public Size getRelatedFixedSize() {
            return mRelatedFixedSize;
        }
    }

    /** Which table of guaranteed combinations a stream is checked against. */
    public enum ConfigSource {
        CAPTURE_SESSION_TABLES,
        FEATURE_COMBINATION_TABLE
    }
}
