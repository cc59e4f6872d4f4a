package app.setting.ui

import android.text.Editable
import android.text.TextWatcher
import app.common2.PrefsStore
import app.dispatch4.AppUtils
import app.settings.AppSettingsUtils
import layout.PreferenceFactory

/**
 * Saves the text after every edit; the before and on callbacks do nothing.
 */
class AnimationTextWatcher : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        val value = editable?.toString() ?: ""
        // Create the preference store on first use
        if (PrefsStore.instance == null) {
            val context = AppUtils.context
            val store = PrefsStore(17)
            // preferences is assigned before instance, so a non-null instance means preferences is
            // already set.
            PrefsStore.preferences = PreferenceFactory.create(
                0,
                context.applicationContext,
                context.packageName,
                "_preferences"
            )
            PrefsStore.instance = store
        }
        // Throws if the store is still null; the value itself is discarded.
        PrefsStore.instance!!
        PrefsStore.putString("SAVE_ANIMATION_TEXT", value)
        // The in-memory themeName changes only after the value has been written to the store.
        AppSettingsUtils.themeName = value
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }
}
