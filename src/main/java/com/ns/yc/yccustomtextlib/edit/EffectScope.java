/*
 * Enumerates the three scopes a text effect can cover, also exposed as a Kotlin EnumEntries list.
 */
package com.ns.yc.yccustomtextlib.edit;

import kotlin.enums.EnumEntries;


/**
 * 效果影响范围
 */
public enum EffectScope {
    ALL,//整篇文章
    LINE,//行
    SELETED;//选中区域

    private static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
