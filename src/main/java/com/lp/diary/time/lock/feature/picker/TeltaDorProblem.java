/*
 * Names the failures a media pick can hit, each paired with a short code and an int exposed by
 * getMessageRes. Two checks group them: isSizeLimit marks the image, video and file size cases.
 * offersPhotoPicker decides, from the source in use, whether another picker should be offered.
 */
package com.lp.diary.time.lock.feature.picker;


import kotlin.enums.EnumEntries;


import dev.mediapicker.kit.PickerSource;

public enum TeltaDorProblem {
    /**
     * Each problem carries a two-digit code string, "01" to "09" in declaration order, and an int
     * returned by getMessageRes; the codes are written by hand, so a new constant needs its own
     * unique code.
     */
    READ_FAILED("01", 2131953062),
    PERMISSION_DENIED("02", 2131953058),
    UNSUPPORTED_FORMAT("03", 2131953080),
    INVALID_RESULT("04", 2131953067),
    UNAVAILABLE("05", 2131953079),
    SAVE_FAILED("06", 2131953075),
    IMAGE_TOO_LARGE("07", 2131953064),
    VIDEO_TOO_LARGE("08", 2131953085),
    FILE_TOO_LARGE("09", 2131953063);

    private final String code;
    private final int messageRes;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    TeltaDorProblem(String code, int messageRes) {
        this.code = code;
        this.messageRes = messageRes;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getCode() {
        return this.code;
    }

    public final int getMessageRes() {
        return this.messageRes;
    }

    /**
     * True only for IMAGE_TOO_LARGE, VIDEO_TOO_LARGE and FILE_TOO_LARGE; the list is rebuilt on
     * every call.
     */
    public final boolean isSizeLimit() {
        return kotlin.collections.ArraysKt.asList(new TeltaDorProblem[]{IMAGE_TOO_LARGE, VIDEO_TOO_LARGE, FILE_TOO_LARGE}).contains(this);
    }

    /**
     * Both conditions must hold. The source is VIVO_GALLERY or OEM_GALLERY, and the problem is one
     * of the five read or format kinds. So SAVE_FAILED and the three size cases never offer it,
     * and a null source gives false because it is not in the list.
     */
    public final boolean offersPhotoPicker(PickerSource pickerSource) {
        PickerSource[] pickerArr = {PickerSource.VIVO_GALLERY, PickerSource.OEM_GALLERY};
        return kotlin.collections.CollectionsKt.contains((Iterable) kotlin.collections.ArraysKt.asList(pickerArr), pickerSource) && kotlin.collections.ArraysKt.asList(new TeltaDorProblem[]{READ_FAILED, PERMISSION_DENIED, UNSUPPORTED_FORMAT, INVALID_RESULT, UNAVAILABLE}).contains(this);
    }
}
