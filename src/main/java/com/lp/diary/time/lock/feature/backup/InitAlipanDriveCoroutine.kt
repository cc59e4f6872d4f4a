/*
 * Suspends while CloudDriveManager initializes the ALIPAN drive for the given activity and checks
 * its login before a sync.
 */
package com.lp.diary.time.lock.feature.backup

import androidx.appcompat.app.AppCompatActivity
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.data.cloud.CloudDriveManager

class InitAlipanDriveCoroutine(
    private val activity: AppCompatActivity,
) {

    suspend operator fun invoke() {
        CloudDriveManager.initDriveAndCheckLoginBeforeSync(activity, DriveType.ALIPAN)
    }
}
