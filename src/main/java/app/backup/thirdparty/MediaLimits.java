/*
 * An immutable triple of image, video and audio counts that is compared by value. equals checks
 * all three fields in order, and hashCode folds them together starting from images.
 */
package app.backup.thirdparty;

import androidx.camera.core.impl.I_2;
import text.StringFormat;

public final class MediaLimits {
    public final int images;
    public final int videos;
    public final int audios;

    /**
     * No range check is made, so zero or negative counts are stored exactly as given.
     */
    public MediaLimits(int images, int videos, int audios) {
        this.images = images;
        this.videos = videos;
        this.audios = audios;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaLimits)) {
            return false;
        }
        MediaLimits mediaLimits = (MediaLimits) obj;
        return this.images == mediaLimits.images && this.videos == mediaLimits.videos && this.audios == mediaLimits.audios;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.audios) + I_2.h(this.videos, Integer.hashCode(this.images) * 31, 31);
    }

    @Override
    public final String toString() {
        // All three counts appear in field order, with audios appended last.
        return StringFormat.appendIntAndBuild(new StringBuilder("MediaLimits(images=").append(this.images).append(", videos=").append(this.videos).append(", audios="), this.audios, ")");
    }
}
