package app.events

import androidx.lifecycle.MutableLiveData

/**
 * App-wide change signals. settingsChanged fires (androidx.camera.core.impl.I_2.x sets the current time on it)
 * after a setting that screens read live has changed, e.g. the "show title input" switch of the
 * common settings (ProbeSupplier.onCheckedChanged); screens observe it to re-read the settings.
 */
object AppEvents {
    @JvmField
    val settingsChanged = MutableLiveData<Any?>()
}
