package app.common2

import app.settings.AppSettingsUtils

/**
 * The "show title input" setting as the editor reads it: the in-memory copy of the
 * SHOW_TITLE_INPUT preference, kept in AppSettingsUtils.showtitle_input (set by
 * ProbeSupplier.onCheckedChanged, loaded by LockTimeApplication).
 */
internal var AppSettingsUtils.showTitleInput: Boolean
    get() = showtitle_input
    set(value) {
        showtitle_input = value
    }
