/*
 * Enum of export destinations, each holding a relative folder path; galleryPath returns that path
 * for media collections and refuses DOWNLOAD, while getPath returns it unchecked.
 */
package dev.livemedia.kit;

import kotlin.enums.EnumEntries;


import dev.livemedia.core.LiveMediaException;

public enum ExportDirectory {
    PICTURES("Pictures/LiveMedia Demo"),
    CAMERA("DCIM/Camera"),
    DOWNLOAD("Download");

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String path;

    ExportDirectory(String path) {
        this.path = path;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String galleryPath() throws LiveMediaException {
        // Only DOWNLOAD throws, so galleryPath can return only the PICTURES or CAMERA paths.
        if (this == DOWNLOAD) {
            throw new LiveMediaException("UNSUPPORTED_DIRECTORY", "此方案只能写入图片／视频集合");
        }
        return path;
    }

    public final String getPath() {
        return path;
    }
}
