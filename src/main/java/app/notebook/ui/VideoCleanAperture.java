/*
 * Describes a crop rectangle, in float pixels, inside an encoded video frame, and maps it into the
 * frame turned by a right-angle rotation. equals compares all six fields, using Float.compare for
 * the floats.
 */
package app.notebook.ui;

import androidx.camera.core.impl.I_2;

public final class VideoCleanAperture {
    public final int encodedWidth;
    public final int encodedHeight;
    public final float left;
    public final float top;
    public final float width;
    public final float height;

    public VideoCleanAperture(int encodedWidth, int encodedHeight, float left, float top, float width, float height) {
        this.encodedWidth = encodedWidth;
        this.encodedHeight = encodedHeight;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final VideoCleanAperture rotate(int degrees) {
        // This normalises the angle to 0 to 359, so -90 becomes 270. Angles other than 90, 180 and
        // 270 return this unchanged.
        int mod = ((degrees % 360) + 360) % 360;
        if (mod != 90) {
            if (mod != 180) {
                // For 270, the frame's sides swap, the new left is the old top, and the new top is
                // encodedWidth - left - width. For 1920x1080 with left 100, top 50 and a crop of
                // 800x600, the result is 1080x1920 at (50, 1020) with a crop of 600x800.
                return mod != 270 ? this : new VideoCleanAperture(this.encodedHeight, this.encodedWidth, this.top, this.encodedWidth - this.left - this.width, this.height, this.width);
            }
            int fullWidth = this.encodedWidth;
            float cropWidth = this.width;
            int fullHeight = this.encodedHeight;
            float cropHeight = this.height;
            // For 180, both edges are mirrored and the size is kept. The same example gives
            // (1920-100-800, 1080-50-600) = (1020, 430).
            return new VideoCleanAperture(fullWidth, fullHeight, fullWidth - this.left - cropWidth, fullHeight - this.top - cropHeight, cropWidth, cropHeight);
        }
        int fullHeight = this.encodedHeight;
        float cropHeight = this.height;
        float cropWidth = this.width;
        // For 90, the new left is encodedHeight - top - height and the new top is the old left.
        // The same example gives 1080x1920 at (430, 100) with a crop of 600x800.
        return new VideoCleanAperture(fullHeight, this.encodedWidth, fullHeight - this.top - cropHeight, this.left, cropHeight, cropWidth);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoCleanAperture)) {
            return false;
        }
        VideoCleanAperture other = (VideoCleanAperture) o;
        if (this.encodedWidth != other.encodedWidth) {
            return false;
        }
        if (encodedHeight != other.encodedHeight) {
            return false;
        }
        if (Float.compare(left, other.left) != 0) {
            return false;
        }
        if (Float.compare(top, other.top) != 0) {
            return false;
        }
        if (Float.compare(width, other.width) != 0) {
            return false;
        }
        return Float.compare(height, other.height) == 0;
    }

    @Override
    public final int hashCode() {
        int i = Integer.hashCode(encodedWidth) * 31;
        int combined = I_2.f(I_2.f(I_2.f(I_2.h(encodedHeight, i, 31), left, 31), top, 31), width, 31);
        return Float.hashCode(this.height) + combined;
    }

    @Override
    public final String toString() {
        return "VideoCleanAperture(encodedWidth=" + encodedWidth + ", encodedHeight=" + encodedHeight + ", left=" + left + ", top=" + top
                + ", width=" + width + ", height=" + height + ")";
    }
}
