/*
 * Handles SDK failures by mode. Mode 0 broadcasts a login failure with the exception's message.
 * Mode 1 logs an OAuth failure and forwards the exception to another ErrorCallback whose own mode
 * decides the rest. Mode 2 logs a drive-space failure and releases a CountDownLatch. Any other
 * mode clears the pending authorization and access token before telling the drive's listener that
 * login failed.
 */
package garrofen.client

import com.alicloud.databox.opensdk.Consumer
import android.content.Context
import android.util.Log
import aliyun.AliyunpanSdk
import cloud.alvania.AliPanDriveImpl
import cloud.alvania.CloudTokenRepository
import com.alicloud.databox.opensdk.AliyunpanAction
import java.util.concurrent.CountDownLatch

class ErrorCallback(
    @JvmField val mode: Int,
    @JvmField val target: Any?
) : Consumer<Any?> {
    override fun accept(value: Any?) {
        when (mode) {
            0 -> {
                val exception = value as Exception
                Log.e("AliyunpanSdk", "GarrofenClient fetchToken getTokenRequest failed", exception)
                GarrofenBroadcaster.sendActionWithMessage(
                    target as Context,
                    AliyunpanAction.NOTIFY_LOGIN_FAILED,
                    exception.message,
                    8
                )
            }
            1 -> {
                val exception = value as Exception
                Log.e("AliyunpanSdk", "GarrofenClient oauth request failed", exception)
                (target as ErrorCallback).accept(exception)
            }
            // The latch is counted down even on failure, so a thread awaiting the drive-space
            // result is not left blocked.
            2 -> {
                val message = "getDriveSpace failed: " + (value as Exception)
                Log.i("CloudDrive", "${Thread.currentThread().name}:$message")
                (target as CountDownLatch).countDown()
            }
            else -> {
                val aliPanDrive = target as AliPanDriveImpl
                val exception = value as Exception
                CloudTokenRepository.clearPendingAuth()
                AliyunpanSdk.accessToken = null
                val message = "发起网页授权失败 e:${exception.message}"
                Log.i("CloudDrive", "${Thread.currentThread().name}:$message localizedMessage:null")
                // With no listener set, the failure stops after the token state is cleared.
                aliPanDrive.listener?.onLoginFail(exception)
            }
        }
    }
}
