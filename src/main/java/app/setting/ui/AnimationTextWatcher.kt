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
            // prefs is assigned before instance, so a non-null instance means prefs is
            // already set.
            PrefsStore.prefs = PreferenceFactory.create(
                0,
                context.applicationContext,
                context.packageName,
                "_preferences"
            )
            PrefsStore.instance = store
        }
        // Throws if the store is still null; the value itself is discarded.
        PrefsStore.instance!!
        PrefsStore.putString2("SAVE_ANIMATION_TEXT", value)
        // The in-memory copy changes only after the value has been written to the store.
        AppSettingsUtils.save_animation_text = value
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }
}
