/*
 * Maps an integer kind to one action on an activity. Kinds 1 and 2 go through PremiumGate, and the
 * other kinds except 3 and 4 start PerActivity with an Intent. Kinds 3 and 4 start a cloud drive
 * login in a coroutine. The class is itself a no-argument function, so it can be passed wherever a
 * () -> Unit is expected.
 */
package app.notebook

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.backup.checkBaiduDriveLogin
import com.lp.diary.time.lock.feature.backup.InitAlipanDriveCoroutine
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.list.PremiumGate
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Actions on [activity] selected by [kind]: opening [PerActivity] or starting
 * a cloud drive login flow.
 */
internal class ActivityAction(
    private val activity: AppCompatActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> activity.startActivity(Intent(activity, PerActivity::class.java))
            1 -> PremiumGate.startPerActivity(activity)
            2 -> PremiumGate.startPerActivity(activity)
            3 -> {
                Log.i("CloudDrive", Thread.currentThread().name + ":未授权登录过，去请求登录授权")
                // The login runs in a new MainScope coroutine, so invoke returns before it
                // finishes.
                MainScope().launch { InitAlipanDriveCoroutine(activity).invoke() }
            }
            4 -> MainScope().launch { checkBaiduDriveLogin(activity) }
            5 -> activity.startActivity(Intent(activity, PerActivity::class.java))
            // Kind 6 and every other unlisted kind act the same: the Intent carries the extras
            // returned by W1_2.x().
            6 -> {
                if (activity != null) {
                    val args = W1_2.x()
                    activity.startActivity(Intent(activity, PerActivity::class.java).putExtras(args))
                }
            }
            else -> {
                if (activity != null) {
                    val args = W1_2.x()
                    activity.startActivity(Intent(activity, PerActivity::class.java).putExtras(args))
                }
            }
        }
    }
}
