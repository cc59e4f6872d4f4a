/*
 * Handles an ALIPAN authorization callback for the given activity. Without the feature it just
 * finishes the activity; otherwise it initializes the drive and fetches a token. Any failure other
 * than cancellation is logged, posted to loginFailureLiveData and finishes the activity.
 */
package app.cloud.auth

import android.util.Log
import app.util6.ErrorReporter
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.data.cloud.CloudLoginFailureEvent
import com.lp.diary.time.lock.ypauth.YPAuthActivity
import kotlinx.coroutines.CancellationException

class AliPanAuthCallback(private val activity: YPAuthActivity) {

    suspend operator fun invoke() {
        try {
            val cloudService = ErrorReporter.cloudService()
            if (!cloudService.hasALiPanFeature()) {
                activity.finish()
                return
            }

            val driveInitialized = CloudDriveManager.ensureDriveInitialized(DriveType.ALIPAN)
            // A false result throws here, which sends control to the failure path below.
            check(driveInitialized) { "初始化阿里云盘失败" }
            cloudService.fetchGarroFenToken(activity)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not reported as a login failure.
            throw e
        } catch (e: Exception) {
            Log.e("CloudDrive", "YPAuthActivity 处理授权回调失败", e)
            CloudDriveManager.loginFailureLiveData.postValue(
                CloudLoginFailureEvent(DriveType.ALIPAN, e)
            )
            activity.finish()
        }
    }
}
