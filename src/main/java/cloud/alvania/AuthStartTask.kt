/*
 * Starts a cloud-drive authorization as a function object, choosing its work by mode. Mode 0 loads
 * the config and logs a warning when the server root differs from the fixed client root. It then
 * posts an AuthUiTask carrying the config and the pending state to the UI thread. Any failure
 * along that path clears the shared pending callback and state, then posts that callback with code
 * 23 and the exception. Every other mode only shows a long toast.
 */
package cloud.alvania

import android.app.Activity
import android.util.Log
import android.widget.Toast
import app.imageutils.MediaUtils as BaiduAuthState
import app.tasks.CallbackRunnable
import uitasks.AuthUiTask

class AuthStartTask(val activity: Activity, val mode: Int) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                try {
                    val config = BaiduPanConfigSource.loadConfig()
                        ?: throw IllegalStateException("百度网盘配置获取失败")

                    val serverRoot = config.syncRootPath
                    val expectedRoot = "/apps/定格日记/MomentJournal_CloudData"
                    // The warning fires only for a non-empty root that differs from expectedRoot,
                    // and nothing here changes either value.
                    if (serverRoot.isNotEmpty() && serverRoot != expectedRoot) {
                        Log.w(
                            "BaiduPanAuthManager",
                            Thread.currentThread().name + ":" + "百度网盘服务端目录配置与客户端固定目录不一致，客户端仍使用:$expectedRoot, server:$serverRoot")
                    }

                    val state = BaiduAuthState.pendingState
                    if (state != null) {
                        activity.runOnUiThread(AuthUiTask(20, activity, config, state))
                    } else {
                        throw IllegalStateException("empty auth state")
                    }
                } catch (e: Exception) {
                    Log.e(
                        "BaiduPanAuthManager",
                        Thread.currentThread().name + ":" + "startAuth failed: " + e.message + " localizedMessage:null"
                    )
                    // The callback is read before both pending fields are nulled, so the waiting
                    // caller still gets the failure while the shared state is reset before the UI
                    // thread runs it.
                    val callback = BaiduAuthState.pendingCallback
                    BaiduAuthState.pendingCallback = null
                    BaiduAuthState.pendingState = null
                    activity.runOnUiThread(CallbackRunnable(callback, 23, e))
                }

            }

            else -> {
                Toast.makeText(activity, 2131952694, Toast.LENGTH_LONG).show()
            }
        }
    }
}
