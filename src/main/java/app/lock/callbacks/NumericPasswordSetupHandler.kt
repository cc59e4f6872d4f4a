/*
 * Drives the two-step entry on the numeric password setup screen, keeping its state in the
 * activity's firstPassword and passwordConfirmed fields. Kind 0 receives each entered password:
 * the first is stored, and a second that matches is gated, checked, saved to preferences and then
 * confirmed in a dialog. That dialog's callback is a kind 1 instance, which closes the activity. A
 * mismatch resets to the first step and shows an error dialog.
 */
package app.lock.callbacks

import android.content.Intent
import android.widget.TextView
import app.common2.PrefsStore
import app.dialog.DialogHelper
import app.lifecycle.task.LockUtils
import collections.StateCache
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.lock.LockType
import com.lp.diary.time.lock.feature.lock.NumericPasswordInputView
import com.lp.diary.time.lock.feature.lock.NumericPasswordSetupActivity
import app.util6.ErrorReporter

class NumericPasswordSetupHandler(
    val activity: NumericPasswordSetupActivity,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val password = o as String
                with(activity) {
                    // After a successful confirmation every later input is ignored.
                    if (!passwordConfirmed) {
                        if (firstPassword == null) {
                            firstPassword = password
                            binder.tvSubtitle.setText(R.string.edit_password_second_time)
                            binder.tvError.setText(R.string.notice_edit_password_second_time)
                            binder.inputView.clearInput()
                        } else if (firstPassword == password) {
                            // type is always NUMERIC here, so the gate below always runs.
                            val type = LockType.NUMERIC
                            // Lock types other than gesture are gated; when unavailable, open PerActivity instead
                            if (type != LockType.GESTURE) {
                                // All three checks must pass to save; evaluation stops at the
                                // first failure, and a null StateCache.flag counts as passing.
                                if (!(StateCache.flag != false &&
                                        ErrorReporter.getInstance().shouldBypassInit() &&
                                        NativeLib.optimizeMemoryUsage())
                                ) {
                                    val pairs = emptyArray<Pair<String, Any?>>()
                                    val intent = Intent(this, PerActivity::class.java).putExtras(W1_2.x(*pairs))
                                    startActivity(intent)
                                    finish()
                                    // Returning before passwordConfirmed is set means nothing is
                                    // saved and the lock stays off.
                                    return Unit
                                }
                            }
                            // Set before the format check below.
                            passwordConfirmed = true
                            // Needs exactly four ASCII digits: "1234" passes, while "123" or
                            // "12a4" throws IllegalArgumentException.
                            if (!(password.length == 4 && password.all { it in '0'..'9' })) {
                                throw IllegalArgumentException("Failed requirement.")
                            }
                            // The current lock type, when not null, is saved as primary before the
                            // numeric lock settings are written.
                            LockUtils.getCurrentLockType()?.let { LockUtils.savePrimaryLockType(it) }
                            PrefsStore.getInstance()
                            PrefsStore.putString("NUMERIC_PASSWORD", password)
                            PrefsStore.getInstance()
                            PrefsStore.putBoolean("OPEN_NUMERIC_LOCK", true)
                            // Runs after both preferences are written.
                            LockUtils.enableLock()
                            val msg = getString(R.string.edit_password_success_home)
                            DialogHelper.showSimpleDialog(
                                this,
                                msg,
                                callback = NumericPasswordSetupHandler(activity, 1)
                            )
                        } else {
                            // Clearing firstPassword makes the next input count as a new first
                            // entry.
                            firstPassword = null
                            binder.inputView.clearInput()
                            binder.tvSubtitle.setText(R.string.edit_password_first_time)
                            binder.tvError.setText(R.string.notice_edit_password_first_time)
                            val msg = getString(R.string.edit_password_error)
                            // The kind 0 callback only checks the Boolean, so closing this dialog
                            // leaves the user on the screen to try again.
                            DialogHelper.showSimpleDialog(
                                this,
                                msg,
                                callback = NavigationActionHandler(0)
                            )
                        }
                    }
                }
                return Unit
            }
            else -> {
                // Any kind other than 0, such as the kind 1 passed to the success dialog, checks
                // the Boolean and closes the setup screen.
                o as Boolean
                activity.finish()
                return Unit
            }
        }
    }
}
