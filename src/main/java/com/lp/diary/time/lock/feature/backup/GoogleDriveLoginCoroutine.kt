/*
 * As a coroutine body, logs the current thread name under the CloudDrive tag. It then asks
 * CloudDriveManager to set up Google Drive for the observer's activity and check login before
 * syncing.
 */
package com.lp.diary.time.lock.feature.backup

import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import kotlinx.coroutines.CoroutineScope
import common.CommonHelpers

class GoogleDriveLoginCoroutine(val observer: GoogleDriveSyncLauncher) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CommonHelpers.logPrefixed(Thread.currentThread().name, ":未授权登录过，去请求登录授权", "CloudDrive")
        CloudDriveManager.initDriveAndCheckLoginBeforeSync(observer.activity, DriveType.GOOGLEDRIVE)
    }
}
