/*
 * Makes the same CloudDriveManager.initDriveAndCheckLoginBeforeSync call as DriveLoginCheck, for
 * the activity and drive type given at construction.
 */
package com.lp.diary.time.lock.feature.home

import androidx.appcompat.app.AppCompatActivity
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.data.cloud.CloudDriveManager

class DriveLoginRecheck(private val activity: AppCompatActivity, private val driveType: DriveType) {
    suspend fun check() {
        CloudDriveManager.initDriveAndCheckLoginBeforeSync(activity, driveType)
    }
}
