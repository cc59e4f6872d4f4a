/*
 * Handles SDK results in three ways selected by mode. Mode 0 feeds a token response to the
 * permission helper and broadcasts login success or failure. Mode 1 reports a download-build
 * exception by posting a DispatchTask onto the holder's Handler. Any other mode stores the
 * default, resource and backup drive ids from a drive-info response on the drive object, then
 * releases a CountDownLatch.
 */
package garrofen.client

import com.alicloud.databox.opensdk.Consumer
import android.content.Context
import android.os.Handler
import android.util.Log
import app.garrofen.upload.UploadHolder
import app.diary.util2.DiaryUtils
import app.task.DispatchTask
import cloud.alvania.AliPanDriveImpl
import cloud.alvania.PathErrorCallback
import com.alicloud.databox.opensdk.AliyunpanAction
import java.util.concurrent.CountDownLatch

class ResultCallback(
    @JvmField val target: Any?,
    @JvmField val mode: Int,
    @JvmField val extra: Any?
) : Consumer<Any?> {
    override fun accept(value: Any?) {
        when (mode) {
            0 -> {
                val permissionHelper = target as AbstractPermissionHelper
                val context = extra as Context
                val response = value as ApiResponse
                // If parsing the body or handleResponse throws, control goes to the catch, so a
                // bad token response becomes a login-failure broadcast rather than escaping.
                try {
                    permissionHelper.handleResponse(response.body.toJsonObject())
                    Log.d("AliyunpanSdk", "GarrofenClient fetchToken getTokenRequest success")
                    // Message type 12 has bit 4 set, so the broadcaster drops the message; it is
                    // null here anyway.
                    GarrofenBroadcaster.sendActionWithMessage(
                        context,
                        AliyunpanAction.NOTIFY_LOGIN_SUCCESS,
                        null,
                        12
                    )
                } catch (e: Exception) {
                    Log.e("AliyunpanSdk", "GarrofenClient fetchToken getTokenRequest failed", e)
                    // Type 8 lacks bit 4, so the exception's message is kept and attached when
                    // non-empty.
                    GarrofenBroadcaster.sendActionWithMessage(
                        context,
                        AliyunpanAction.NOTIFY_LOGIN_FAILED,
                        e.message,
                        8
                    )
                }
            }
            1 -> {
                val exception = value as Exception
                Log.e("AliyunpanSdk", "GarrofenDownloader buildDownload failed", exception)
                val holder = target as UploadHolder
                (holder.handler as Handler).post(
                    DispatchTask(
                        extra as PathErrorCallback,
                        18,
                        exception
                    )
                )
            }
            else -> {
                val response = value as ApiResponse
                DiaryUtils.logWarning("CloudDrive", "GetDriveInfo success: $response")
                // optString returns an empty string when a key is absent, so a missing id is
                // stored as empty rather than null.
                val defaultDriveId = response.body.toJsonObject().optString("default_drive_id")
                val aliPanDrive = target as AliPanDriveImpl
                aliPanDrive.defaultDriveId = defaultDriveId
                aliPanDrive.resourceDriveId = response.body.toJsonObject().optString("resource_drive_id")
                aliPanDrive.backupDriveId = response.body.toJsonObject().optString("backup_drive_id")
                DiaryUtils.logWarning(
                    "CloudDrive",
                    "GetDriveInfo defaultDriveId: " + aliPanDrive.defaultDriveId +
                        " resource_drive_id: " + aliPanDrive.resourceDriveId +
                        " backup_drive_id: " + aliPanDrive.backupDriveId
                )
                (extra as CountDownLatch).countDown()
            }
        }
    }
}
