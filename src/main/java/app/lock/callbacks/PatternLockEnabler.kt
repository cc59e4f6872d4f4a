/*
 * Turns input back on for one of the activity's two pattern views. Type 0 enables patternLocker,
 * and every other type enables settingPatternLocker.
 */
package app.lock.callbacks

import com.github.ihsg.patternlocker.PatternLockerView
import com.lp.diary.time.lock.feature.lock.PatternLockActivity

class PatternLockEnabler(
    private val activity: PatternLockActivity,
    private val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val m = activity.binder.patternLocker as PatternLockerView
                m.isEnabled = true
                return
            }

            else -> {
                val m = activity.binder.settingPatternLocker as PatternLockerView
                m.isEnabled = true
            }
        }
    }

}
