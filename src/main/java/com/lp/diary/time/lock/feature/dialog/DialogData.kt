package com.lp.diary.time.lock.feature.dialog

import app.common.util.AppContextProvider
import com.lp.diary.time.lock.R

/**
 * The contents of a MessageDialog: the rich-text upgrade prompt and the free rich-text session
 * offer of the editor's input toolbar.
 */
enum class DialogData(
    private val titleRes: Int,
    private val primaryTextRes: Int,
    val hasExtra: Boolean,
    val showSecondary: Boolean,
) {
    UPGRADE(R.string.message_dialog_upgrade_title, R.string.message_dialog_upgrade_button, true, true),
    FREE_SESSION(R.string.message_dialog_free_session_title, R.string.message_dialog_free_session_button, true, true);

    val heading: String
        get() = AppContextProvider.context.getString(R.string.message_dialog_rich_text_heading)

    val title: String
        get() = AppContextProvider.context.getString(titleRes)

    val primaryText: String
        get() = AppContextProvider.context.getString(primaryTextRes)
}
