/*
 * Updates the WeChat scan-login screen from a status code: codes 0 to 3 each show a different
 * error string, and any other value shows the success state.
 */
package app.china

import com.lp.diary.time.lock.R
import android.view.View
import com.lp.channel.china.WechatScanLoginActivity

/**
 * Updates the WeChat scan-login screen with a status message
 */
class WechatStatusRunnable(
    private val activity: WechatScanLoginActivity,
    private val type: Int
) : Runnable {
    /**
     * This method changes views, so it must run on the main thread, for example by posting it to
     * the activity.
     */
    override fun run() {
        when (type) {
            0 -> {
                activity.showError(activity.getString(R.string.msg_network_error))
            }
            1 -> {
                activity.showError(activity.getString(R.string.lp_china_err_no_token))
            }
            2 -> {
                activity.showError(activity.getString(R.string.lp_china_err_login_failed))
            }
            3 -> {
                activity.showError(activity.getString(R.string.lp_china_err_network))
            }
            else -> {
                // Any type outside 0..3, including negative values, takes this success branch.
                activity.progressBar.visibility = View.GONE
                activity.tvStatus.text = activity.getString(R.string.lp_china_login_success)
            }
        }
    }
}
