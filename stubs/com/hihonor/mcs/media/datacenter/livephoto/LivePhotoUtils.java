// Stands in for the Honor MediaData Kit's LivePhotoUtils (com.hihonor.mcs:media-datacenter, a vendor
// SDK no registry serves), whose calls go to the Honor gallery's media service on the device. Here
// no such service is present: nothing plays, recognises, encodes or extracts Live photos, so the
// app takes its own motion-photo paths.
package com.hihonor.mcs.media.datacenter.livephoto;

import android.content.Context;

import java.io.File;

public final class LivePhotoUtils {
    private LivePhotoUtils() {
    }

    /** Whether the device's gallery plays Honor Live photos: no service, so false. */
    public static boolean isSupportLivePhotoPlay() {
        return false;
    }

    /** Whether the service recognises the file at path as a Live photo: no service, so false. */
    public static boolean isLivePhoto(Context context, String path) {
        return false;
    }

    /** Has the service write livePhoto into output; false when it could not (no service). */
    public static boolean encode(Context context, File output, LivePhoto livePhoto) {
        return false;
    }

    /** Has the service extract the video of the Live photo at path; false when it could not. */
    public static boolean extractVideo(Context context, String path, File output) {
        return false;
    }
}
