/*
 * Starts login for the multi-drive service. If already logged in, it returns the login listener's
 * onLoginSuccess result, which is null when there is no listener. Without a signed-in app account
 * it shows a toast, opens the login activity and reports an error. Otherwise it stores the
 * callback and a new state string in MediaUtils' static fields and starts AuthStartTask on a
 * worker thread.
 */
package cloud.alvania

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.diary.DiaryActionHandler
import app.imageutils.MediaUtils
import app.toast.ToastHelper
import app.worker.WorkerThread
import com.lp.channel.china.ChinaLoginActivity
import java.util.UUID

class LoginLambda(
    private val loggedIn: Boolean,
    private val service: MultiCloudDriveImpl,
    private val activity: AppCompatActivity
) : suspend (Any?) -> Any? {

    override suspend fun invoke(scope: Any?): Any? = invokeSuspend()

    fun invokeSuspend(): Any? {
        if (loggedIn) {
            return service.loginListener?.onLoginSuccess()
        }

        val callback = DiaryActionHandler(2, service)
        // The signed-in app account's stored credentials; none means nobody is logged in.
        if (com.google.android.gms.internal.measurement.D1_2.p() == null) {
            // No signed-in account: send the user to the login screen first
            val toastText = activity.getString(2131951741)
            ToastHelper.showInfo(toastText, false)
            activity.startActivity(Intent(activity, ChinaLoginActivity::class.java))
            // The error reaches the callback right after the login screen is launched, without
            // waiting for the user.
            callback.onLoginError(IllegalStateException("not login"))
            return Unit
        }

        MediaUtils.pendingCallback = callback
        // Each attempt writes a fresh random UUID and replaces pendingCallback. Only the latest
        // attempt's values stay set.
        MediaUtils.pendingState = UUID.randomUUID().toString()
        WorkerThread(1, AuthStartTask(activity, 0)).start()
        return Unit
    }
}
