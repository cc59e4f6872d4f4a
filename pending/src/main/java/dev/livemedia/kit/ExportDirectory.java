package dev.livemedia.kit;

import Ze.a_2;

import com.bumptech.glide.d_2;

import dev.livemedia.core.LiveMediaException;

/**
 * Declaration order sets ordinal(); PICTURES is 0, DOWNLOAD is 2.
 */
public enum ExportDirectory {
    PICTURES("Pictures/LiveMedia Demo"),
    CAMERA("DCIM/Camera"),
    DOWNLOAD("Download");

    private static final a_2 $ENTRIES = d_2.m(values());
    private final String path;

    ExportDirectory(String path) {
        this.path = path;
    }

    public static a_2 getEntries() {
        return $ENTRIES;
    }

    /**
     * Only PICTURES and CAMERA yield a path here; DOWNLOAD always throws UNSUPPORTED_DIRECTORY,
     * while getPath returns it unchecked.
     */
    public final String galleryPath() throws LiveMediaException {
        if (this == DOWNLOAD) {
            throw new LiveMediaException("UNSUPPORTED_DIRECTORY", "此方案只能写入图片／视频集合");
        }
        return path;
    }

    public final String getPath() {
        return path;
    }
}
