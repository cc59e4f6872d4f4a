package clicks

import android.app.Activity
import android.util.Patterns
import android.widget.TextView
import android.widget.Toast
import net.AppInfoUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import timer.CountdownTimer
import java.io.IOException

/**
 * Posts an account form (login, register, verification code, password reset) to the app's server
 * and reports the result on the UI thread. Only a reply whose JSON "code" is 200 succeeds; an
 * unreachable or unset server is a failure.
 */
object AccountRequest {
    fun isEmail(text: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(text).matches()

    fun toast(activity: Activity, message: String) =
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

    fun post(activity: Activity, path: String, params: Map<String, String>, onDone: (Boolean, String?) -> Unit) {
        AppInfoUtil.post(AppInfoUtil.buildUrl(path), params, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity.runOnUiThread { onDone(false, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { it.body?.string() }
                val result = try {
                    val json = JSONObject(body ?: "")
                    (json.optInt("code") == 200) to json.optString("message", null)
                } catch (e: Exception) {
                    false to null
                }
                activity.runOnUiThread { onDone(result.first, result.second) }
            }
        })
    }

    /** Disables [button] and shows the seconds left on it until the countdown ends. */
    fun countdown(seconds: Long, button: TextView): CountdownTimer {
        val idleText = button.text
        button.isEnabled = false
        return CountdownTimer(seconds, { left -> button.text = "${left}s" }, {
            button.isEnabled = true
            button.text = idleText
        }).also { it.start() }
    }
}
