package com.lp.diary.time.lock.feature.editor.style

import app.common2.PrefsStore

/**
 * The edit page's layout choices, kept in the app's preferences: the top style (0 to 2), the
 * bottom style (0 or 1, -1 once cleared) and the design switch.
 */
object DesignSettings {
    private const val KEY_TOP = "edit_page_design_top_style"
    private const val KEY_BOTTOM = "edit_page_design_bottom_style"
    private const val KEY_SWITCH = "edit_page_design_switch"

    var topStyle: Int
        get() = PrefsStore.getInt(0, KEY_TOP)
        set(value) = PrefsStore.putInt(KEY_TOP, value)

    var bottomStyle: Int
        get() = PrefsStore.getInt(0, KEY_BOTTOM)
        set(value) = PrefsStore.putInt(KEY_BOTTOM, value)

    var switchEnabled: Boolean
        get() = PrefsStore.getBoolean(KEY_SWITCH, false)
        set(value) = PrefsStore.putBoolean(KEY_SWITCH, value)
}
