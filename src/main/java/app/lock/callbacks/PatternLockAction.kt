/*
 * Runs one of several lock-screen actions on a PatternLockActivity, chosen by the integer type
 * given at construction. Any single instance always performs the same branch. Type 0 offers the
 * fallback on a biometric screen. Type 1 opens the security questions. Type 2 may close the screen
 * when no pattern is stored. Type 3 checks a typed PIN. Type 4 opens a sheet for switching to
 * another enabled lock method. Any other type closes the activity.
 */
package app.lock.callbacks

import app.callbacks.BoundActionDispatcher
import app.lifecycle.task.LockUtils
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.lock.LockType
import com.lp.diary.time.lock.feature.lock.NumericPasswordInputView
import com.lp.diary.time.lock.feature.lock.PatternLockActivity

class PatternLockAction(
    private val activity: PatternLockActivity,
    private val type: Int
) : (Any?) -> Any? {
    override fun invoke(arg0: Any?): Any? {
        when (type) {
            0 -> {
                if (activity.lockType == LockType.BIOMETRIC) {
                    activity.showFallback(true)
                }
            }

            1 -> {
                // A verified answer unlocks, as a matching pattern would.
                SecurityQuestionsDialog.show(activity, false) { ok -> if (ok) activity.finishWithResult() }
            }

            2 -> {
                // Type 2 closes the activity only when it was not auto-started, biometric lock is
                // enabled, and the stored pattern is null or empty; otherwise it does nothing.
                val bm = LockUtils.loadPatternPassword()
                if (!activity.autoStart) {
                    if (LockUtils.isBiometricLockEnabled()) {
                        if (bm == null || bm.isEmpty()) {
                            activity.finish()
                        }
                    }
                }
            }

            3 -> {
                // Type 3 requires arg0 to be the entered PIN as a String; the cast throws for
                // anything else.
                val password = arg0 as String
                // Nothing happens unless this screen is showing the numeric lock and numeric lock
                // is still among the enabled types.
                if (activity.lockType == LockType.NUMERIC) {
                    if (LockUtils.getEnabledLockTypes().contains(LockType.NUMERIC)) {
                        val stored = LockUtils.loadNumericPassword()
                        if (password == stored) {
                            activity.onPasswordVerified()
                        } else {
                            val tv = activity.binder.tipText
                            tv.setText(R.string.pin_lock_incorrect)
                            val vT = activity.binder.numericInput as NumericPasswordInputView
                            // Clear the typed digits after a wrong PIN
                            vT.clearInput()
                        }
                    }
                }
            }

            4 -> {
                val enabledTypes = LockUtils.getEnabledLockTypes()
                val list = mutableListOf<Pair<String, BoundActionDispatcher>>()
                // The method on screen is left out, so the sheet lists only the other enabled
                // methods, in the order getEnabledLockTypes returns them.
                val filtered = enabledTypes.filter { it != activity.lockType }
                filtered.forEach {
                    val title = activity.getString(it.titleRes)
                    // Each entry's dispatcher carries code 21 and the lock type it stands for.
                    val callback = BoundActionDispatcher(activity, 21, it)
                    list.add(title to callback)
                }
                val title = activity.getString(
                    R.string.pattern_lock_switch_method
                )
                // The final flag is true only when the current method is numeric.
                LockOptionsSheet.showOptionsSheet(activity, title, list, activity.lockType == LockType.NUMERIC)
            }

            else -> {
                activity.finish()
            }
        }
        // The result is always Unit, whatever branch ran.
        return Unit
    }
}
