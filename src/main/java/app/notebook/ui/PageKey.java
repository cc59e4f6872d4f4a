/*
 * Immutable key pairing a scale with a map of media times. Equality uses Float.compare, so NaN
 * equals NaN and 0.0f differs from -0.0f, plus the map's own equals. The hash is 31 times the
 * scale's hash plus the map's hash, and it changes if the map is mutated.
 */
package app.notebook.ui;

import java.util.Map;

import layout.PreferenceFactory;

public final class PageKey {
    public final float scale;
    public final Object mediaTimes;

    /**
     * mediaMap must not be null, or equals, hashCode and toString all fail.
     */
    public PageKey(float scale, Map mediaMap) {
        this.scale = scale;
        this.mediaTimes = mediaMap;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof PageKey) {
                PageKey other = (PageKey) o;
                if (Float.compare(this.scale, other.scale) == 0 && mediaTimes.equals(other.mediaTimes)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = Float.hashCode(scale) * 31;
        return mediaTimes.hashCode() + i;
    }

    @Override
    public final String toString() {
        return PreferenceFactory.appendTo(new StringBuilder("PageKey(scale=").append(scale).append(", mediaTimes="), mediaTimes, ")");
    }
}
