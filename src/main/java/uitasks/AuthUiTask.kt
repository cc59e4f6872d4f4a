package uitasks

import android.app.Activity
import android.content.Intent
import cloud.alvania.BaiduPanConfig
import com.lp.channel.china.cloud.BaiduPanWebAuthActivity

/**
 * UI steps of a cloud sign-in, run on the main thread; kind selects the step. Kind 20 (from
 * AuthStartTask) opens the Baidu Netdisk web authorization with the app key, redirect URI and
 * scope of [config] and the random [state] LoginLambda stored for this attempt; the page checks
 * that all four are present.
 */
class AuthUiTask(
    private val kind: Int,
    private val activity: Activity,
    private val config: Any?,
    private val state: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            20 -> {
                val baiduConfig = config as BaiduPanConfig
                val intent = Intent(activity, BaiduPanWebAuthActivity::class.java)
                    .putExtra("app_key", baiduConfig.appKey)
                    .putExtra("redirect_uri", baiduConfig.redirectUri)
                    .putExtra("scope", baiduConfig.scope)
                    .putExtra("state", state as String)
                activity.startActivityForResult(intent, BaiduPanWebAuthActivity.requestCode)
            }
            else -> throw IllegalArgumentException("Unknown auth UI task kind $kind")
        }
    }
}
