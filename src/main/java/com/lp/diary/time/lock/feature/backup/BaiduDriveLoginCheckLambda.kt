/*
 * Asks CloudDriveManager to set up the Baidu Pan drive and check its login before a sync,
 * suspending until that returns.
 */
package com.lp.diary.time.lock.feature.backup

import androidx.appcompat.app.AppCompatActivity
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.data.cloud.CloudDriveManager

suspend fun checkBaiduDriveLogin(activity: AppCompatActivity) {
    CloudDriveManager.initDriveAndCheckLoginBeforeSync(activity, DriveType.BAIDUPAN)
}
