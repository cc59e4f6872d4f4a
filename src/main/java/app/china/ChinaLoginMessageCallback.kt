/*
 * A login result callback that always switches to the UI thread and runs an ActionTask with the
 * success flag, user info and message. Both kind values take the same path; userInfo may be null,
 * as on failures reported before a request is sent.
 */
package app.china

import app.task.ActionTask
import china.user.ChinaUserCoreInfo
import com.lp.channel.china.ChinaLoginActivity

class ChinaLoginMessageCallback(
    private val activity: ChinaLoginActivity,
    private val kind: Int
) : (Boolean, String, ChinaUserCoreInfo?) -> Unit {

    override fun invoke(success: Boolean, message: String, userInfo: ChinaUserCoreInfo?) {
        when (kind) {
            0 -> {
                activity.runOnUiThread(ActionTask(success, userInfo, message, activity))
            }

            else -> {
                activity.runOnUiThread(ActionTask(success, userInfo, message, activity))
            }
        }

    }
}
