/*
 * A Runnable whose behaviour is chosen by mode. Modes 0, 2 and 5 do nothing. Mode 3 shows a dialog
 * layer on the top activity, mode 4 resolves the theme when an event tracker exists, mode 6 only
 * logs, and any other mode publishes the user's plan. Each run is independent and no state is kept
 * between calls.
 */
package app.tasks

import android.util.Log
import app.util5.AppUtils
import china.user.ChinaUserCoreInfo
import china.user.UserPlan
import pay.PaySuccessFlagHolder
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.util6.ErrorReporter
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import per.goweii.layer.dialog.DialogLayer

class RunnableTask(val mode: Int) : Runnable {

    constructor(mode: Int, arg: Any?) : this(mode)

    override fun run() {
        var theme: ThemeColors? = null
        when (mode) {
            0 -> return
            1 -> throw NullPointerException()
            2 -> {}
            3 -> {
                // The dialog is hosted by whichever activity is currently on top.
                val activity = com.dylanc.longan.topActivity
                val layer = DialogLayer(activity)
                layer.c0(2131558525)
                layer.b0()
                layer.P_3().h = 17
                AppUtils.showLayerWithDismissListener(layer, 2131362084, null)
                layer.P_3().e = false
                // The layer is configured and its callbacks are attached before the final O()
                // call.
                AppUtils.addLayerShowCallback(layer, DialogActionHandler<Any?, Any?>(1))
                layer.O()
            }
            4 -> {
                // The theme work runs only when an event tracker is present.
                if (ErrorReporter.getInstance().getEventTracker() != null) {
                    try {
                        val current = ThemeManager.current()
                        // A stored value that is not a Theme falls back to the default theme.
                        if (current is ThemeColors) {
                            theme = current
                        }
                        (theme ?: ThemeManager.defaultTheme()).getThemeKey()
                        ErrorReporter.getInstance().shouldBypassInit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return
            }
            6 -> {
                Log.d("Camera2CapturePipeline", "enableExternalFlashAeMode disabled")
                return
            }
            5 -> return
            else -> {
                val info = D1_2.p()
                // When D1_2.p() returns null, nothing is posted and observers keep their previous
                // value.
                if (info != null) {
                    val events = PaySuccessFlagHolder.userInfoData
                    val code = info.userTypeCode
                    // The code maps as follows: "0" gives FREE, "1" gives VIP, "2" gives
                    // LIFETIME_VIP, and any other string also stays FREE. For example, "3" yields
                    // FREE.
                    val isZero = code == "0"
                    var type = UserPlan.FREE
                    if (!isZero) {
                        if (code == "1") {
                            type = UserPlan.VIP
                        } else if (code == "2") {
                            type = UserPlan.LIFETIME_VIP
                        }
                    }
                    val time = info.expirationTime
                    val name = info.email
                    // postValue is used so this may run off the main thread; the observers receive
                    // the update later on the main thread.
                    events.postValue(ChinaUserCoreInfo(name, type, time))
                }
                return
            }
        }
    }
}
