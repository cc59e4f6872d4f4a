package com.google.android.gms.internal.measurement

import app.mine.HeadIconData

/**
 * The built-in head icons. The tree names one: the drawable that the mine profile falls back to
 * for an unknown stored icon (2131231163), which is therefore the default and first entry.
 */
object HeadIconPresets {
    const val DEFAULT_ICON_NAME = "default"

    private val defaultList = listOf(HeadIconData(DEFAULT_ICON_NAME, 2131231163))

    @JvmStatic
    fun getDefaultList(): List<HeadIconData> = defaultList
}
