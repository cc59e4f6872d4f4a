/*
 * Names each step of the media pipeline where a failure can be recorded, from opening the picker
 * through SDK work to inserting into the editor. Each step holds a two-digit code and an int from
 * getTitleRes, and stageOf turns an operation name into a stage. Codes run "00" for UNKNOWN to
 * "21", one per constant.
 */
package com.lp.diary.time.lock.feature.picker;

import app.teltador.TeltaDorStageMapper;

import kotlin.enums.EnumEntries;


public enum TeltaDorStage {
    /**
     * UNKNOWN takes code "00", the only stage outside the "01" to "21" range used by the pipeline
     * steps.
     */
    UNKNOWN("00", 2131953051),
    PICKER_OPEN("01", 2131953043),
    PICKER_RESULT("02", 2131953044),
    METADATA("03", 2131953042),
    SOURCE_OPEN("04", 2131953048),
    SOURCE_READ("05", 2131953049),
    CACHE_OPEN("06", 2131953030),
    CACHE_WRITE("07", 2131953031),
    FORMAT("08", 2131953037),
    SDK_READ("09", 2131953039),
    SDK_DECODE("10", 2131953034),
    SDK_INSPECT("11", 2131953041),
    SDK_STORE("12", 2131953047),
    ATTACHMENT_SAVE("13", 2131953045),
    EXPORT_OPEN("14", 2131953035),
    EXPORT_WRITE("15", 2131953036),
    STAGING("16", 2131953050),
    SDK_METADATA("17", 2131953038),
    SDK_COMMIT("18", 2131953046),
    SDK_CLEANUP("19", 2131953032),
    EDITOR_INSERT("20", 2131953040),
    ATTACHMENT_METADATA("21", 2131953033);

    /** The stage for an operation name; see TeltaDorStageMapper. */
    public static TeltaDorStage stageOf(String operation) {
        return TeltaDorStageMapper.INSTANCE.stageOf(operation);
    }

    private final String code;
    private final int titleRes;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    TeltaDorStage(String code, int titleRes) {
        this.code = code;
        this.titleRes = titleRes;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getCode() {
        return this.code;
    }

    /**
     * Returns the int given at construction; it is never derived from the code or the ordinal.
     */
    public final int getTitleRes() {
        return this.titleRes;
    }
}
