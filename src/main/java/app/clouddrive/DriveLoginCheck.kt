/*
 * Routes a cloud-drive login through the cached account's database helper: existing drive scope
 * reports success at once; with no signed-in account it starts sign-in; otherwise it requests the
 * scope and reports success or a need to re-authenticate.
 */
package app.clouddrive

import androidx.appcompat.app.AppCompatActivity
import app.diary.util2.DiaryUtils
import cloud.alvania.MultiCloudDriveImpl
import layout.PreferenceFactory

fun checkDriveLogin(
    context: AppCompatActivity,
    multiCloudDrive: MultiCloudDriveImpl
) {
    val cache = DriveAccountManager.cache

    if (cache.databaseHelper().hasDriveScope()) {
        PreferenceFactory.logWithThreadName(Thread.currentThread().name, ":已有Drive权限", "CloudDrive")
        multiCloudDrive.loginListener?.onLoginSuccess()
    } else {
        DiaryUtils.logWarning("CloudDrive", "没授权Drive，需要重新生成token")
        val db = cache.databaseHelper()
        if (!db.hasSignedInAccount()) {
            DiaryUtils.logWarning("CloudDrive", "未登录过，去请求登录")
            // Returns right after starting sign-in, so the listener gets no callback from this
            // path.
            db.startSignIn(context)
            return
        }

        val result = db.requestDriveScope(context)
        DiaryUtils.logWarning("CloudDrive", "已登录过，但未授权，去请求授权结果:$result")
        if (result) {
            multiCloudDrive.loginListener?.onLoginSuccess()
        } else {
            multiCloudDrive.loginListener?.needReAuth()
        }
    }
}
