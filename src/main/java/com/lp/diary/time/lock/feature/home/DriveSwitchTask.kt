package com.lp.diary.time.lock.feature.home

import androidx.appcompat.app.AppCompatActivity
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import kotlinx.coroutines.CoroutineScope

/**
 * Switches the cloud drive to [driveType] and signs in to it again (the home screen's answer to an
 * expired drive login, chart ActionDispatcher kind 13). The third constructor argument is the
 * unused completion the callers pass as null.
 */
class DriveSwitchTask(
    private val activity: AppCompatActivity,
    private val driveType: DriveType,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CloudDriveManager.initDriveAndCheckLoginBeforeSync(activity, driveType)
    }
}
