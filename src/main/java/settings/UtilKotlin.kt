package settings

import com.lp.diary.time.lock.application.LockTimeApplication

/**
 * Lock-screen state: [isSetting] is false while the unlock screen is up, true once it is passed.
 * After the first unlock the app's start-up work runs once ([loadSetting]).
 */
object UtilKotlin {
    @JvmField
    var isSetting = true

    @JvmField
    var isSettingLoaded: Boolean? = false

    @JvmStatic
    fun loadSetting() {
        LockTimeApplication.instance?.initCloudDrive()
        isSettingLoaded = true
    }
}
