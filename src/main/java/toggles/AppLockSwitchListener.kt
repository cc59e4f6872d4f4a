package toggles

import app.lifecycle.task.LockUtils
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.feature.lock.LockManagerActivity

/** The app-lock switch of LockManagerActivity: turns the lock on or off, then redraws the page. */
class AppLockSwitchListener(private val activity: LockManagerActivity) : SwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
        if (isChecked) {
            LockUtils.enableLock()
        } else {
            LockUtils.disableLock()
        }
        activity.renderSettings()
    }
}
