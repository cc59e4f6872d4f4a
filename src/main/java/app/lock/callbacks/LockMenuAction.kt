/*
 * Runs one lock-management step for a single lock type on LockManagerActivity, chosen by
 * actionType. Action 0 shows a confirmation dialog. Action 1 opens an options sheet for the type,
 * or the setup screen if the type is not enabled. Action 2 makes the type primary and redraws the
 * settings, and any other value opens setup. Each instance is a plain () -> Unit, so action 1
 * builds further LockMenuAction objects with codes 3 and 0 and uses them as the sheet's row
 * handlers.
 */
package app.lock.callbacks

import app.callbacks.ActionDispatcher
import app.dialog.DialogHelper
import app.lifecycle.task.LockUtils
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.lock.LockType

class LockMenuAction(
    val activity: LockManagerActivity,
    val lockType: LockType,
    val actionType: Int,
) : () -> Unit {

    /**
     * This shorthand takes its arguments in the reverse order and always builds action 2.
     */
    constructor(lockType: LockType, lockManagerActivity: LockManagerActivity) : this(
        lockManagerActivity, lockType, 2
    )

    override operator fun invoke(): Unit {
        when (actionType) {
            0 -> {
                LockManagerActivity.DEFAULT_VALUE
                // The message is formatted with the lock type's own title. The dialog's handler is
                // an ActionDispatcher built with code 6 for this type and activity.
                DialogHelper.showCustomDialog(
                    activity,
                    null,
                    null,
                    null,
                    activity.getString(2131952841, activity.getString(lockType.titleRes)),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    false,
                    ActionDispatcher(lockType, 6, activity),
                    null,
                    null
                )
            }

            1 -> {
                LockManagerActivity.DEFAULT_VALUE
                // A type that is not enabled has nothing to manage, so the user goes straight to
                // setup and no sheet is shown.
                if (lockType !in LockUtils.getEnabledLockTypes()) {
                    activity.openLockSetup(lockType)
                    return
                }
                val list = arrayListOf<Pair<String, () -> Unit>>()
                // Biometric locks get no entry for action 3, which reopens setup. Every other type
                // gets that entry first and the action 0 entry second.
                if (lockType != LockType.BIOMETRIC) {
                    list += Pair<String, () -> Unit>(
                        activity.getString(2131952864),
                        LockMenuAction(activity, lockType, 3)
                    )
                }
                list += Pair<String, () -> Unit>(
                    activity.getString(2131952840),
                    LockMenuAction(activity, lockType, 0)
                )
                LockOptionsSheet.showOptionsSheet(
                    activity,
                    activity.getString(lockType.titleRes),
                    list,
                    false
                )
            }

            2 -> {
                LockManagerActivity.DEFAULT_VALUE
                // The choice is saved before renderSettings runs, so the redrawn screen shows the
                // new primary type.
                LockUtils.savePrimaryLockType(lockType)
                activity.renderSettings()
            }

            else -> {
                LockManagerActivity.DEFAULT_VALUE
                activity.openLockSetup(lockType)
            }
        }
    }
}
