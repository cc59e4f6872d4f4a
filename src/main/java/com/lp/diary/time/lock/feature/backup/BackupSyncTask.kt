/*
 * Works on a WebDavSyncSession's shared fields. It either dismisses and clears the session's
 * progressDialog, or passes the session's statusMessage to CloudSyncScheduler and posts the result
 * back through the session's main handler.
 */
package com.lp.diary.time.lock.feature.backup

import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import common.CommonHelpers

// kind 为 0 时关闭同步进度弹窗，否则在登录成功后开始同步
class BackupSyncTask(
    val owner: WebDavSyncSession,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val pd = owner.progressDialog
                // With no dialog present, the safe call does nothing, and the branch still logs
                // and clears the field.
                pd?.dismissAndDetach()

                val content = "closeSyncDialog curProgressDialog:" + owner.progressDialog
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "CloudDrive")
                owner.progressDialog = null
            }

            else -> {
                CommonHelpers.logPrefixed(Thread.currentThread().name, ":onLoginSuccess!!! 开始同步", "CloudDrive")
                // A null status message becomes an empty string before it reaches the scheduler.
                val popup = owner.statusMessage ?: ""

                CommonHelpers.logPrefixed(Thread.currentThread().name, ":📞 [任务调度] syncAll() 被调用", "CloudDrive")
                // A null result from enqueueSyncWork posts nothing to the main handler.
                CloudSyncScheduler.enqueueSyncWork(0, arrayOf<String>(), popup)?.let { operation ->
                    owner.mainHandler.post(androidx.camera.core.impl.G_2(owner, 21, operation))
                }
            }
        }
    }
}
