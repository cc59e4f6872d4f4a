/*
 * Builds an int table once, when the class loads, indexed by TagType ordinal: LAB gives 1, MOOD 2,
 * WEATHER 3, and any other constant stays 0. A constant missing at run time is caught as
 * NoSuchFieldError and leaves its slot 0.
 */
package app.tag2;

import com.lp.diary.time.lock.feature.tag.TagType;

/**
 * Maps TagType ordinals to switch case numbers.
 */
public abstract class TagTypeMapping {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$tag$TagType;

    static {
        int[] mapping = new int[TagType.values().length];
        try {
            mapping[TagType.LAB.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TagType.MOOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TagType.WEATHER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$tag$TagType = mapping;
    }
}
