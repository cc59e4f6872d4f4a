package app.login

import android.app.Activity
import android.content.Intent
import com.lp.channel.china.ChinaLoginActivity

/** Opens the sign-in screen of the app's channel (the China build: ChinaLoginActivity). */
class LoginBridge private constructor() {

    fun jump2ChannelLogin(activity: Activity) {
        activity.startActivity(Intent(activity, ChinaLoginActivity::class.java))
    }

    companion object {
        private val INSTANCE = LoginBridge()

        @JvmStatic
        fun get(): LoginBridge = INSTANCE
    }
}
