package cloud.alvania

import app.cloud.CloudLoginCallback
import com.lp.channel.china.cloud.BaiduPanGateway

/**
 * Stand-in for the Baidu Netdisk drive's sign-in state (a sign-in service that can't run here):
 * it holds the login listener the drive reports to and the gateway it probes the token with. No
 * account is signed in, so the login steps reach the listener through their failure paths.
 */
class MultiCloudDriveImpl(val backend: BaiduPanGateway) {
    /** Told about login success, failure and the need to authorize again. */
    var loginListener: CloudLoginCallback? = null

    /** The same listener, under the name the login error path uses. */
    val loginCallback: CloudLoginCallback?
        get() = loginListener

    /** A rejected token: the user has to authorize the drive again. */
    fun notifyBaiduReauth() {
        loginListener?.needReAuth()
    }
}
