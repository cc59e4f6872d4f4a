/*
 * Acts as the China channel's cloud-sync entry point. Only the two initialize overloads change
 * state; both store the context, and the base-info getter is not kept. Creating a drive returns
 * null, and both sync methods report completion at once. The lifecycle hooks and the token fetch
 * only log. The permission check is a non-empty test on the user id.
 */
package com.lp.channel.china.cloud

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import channel.ChannelBaseInfoGetter
import app.cloud.CloudDriveService
import app.progress2.BackgroundSyncCallback
import java.io.File

/**
 * 国内版云同步管理器
 */
class ChinaCloudSyncManager {

    /**
     * Set by either initialize overload; a later call replaces the earlier value.
     */
    private var context: Context? = null

    companion object {
        private const val TAG = "ChinaCloudSync"
    }

    /**
     * 初始化云同步管理器
     */
    fun initialize(context: Context, baseInfoGetter: ChannelBaseInfoGetter) {
        Log.i(TAG, "Initializing China cloud sync manager with base info getter")
        this.context = context
    }

    /**
     * 初始化云同步管理器
     * @param context 应用上下文
     */
    fun initialize(context: Context) {
        Log.i(TAG, "Initializing China cloud sync manager")
        this.context = context
    }

    /**
     * 创建阿里云盘实例
     */
    fun createAliPanDrive(appDataRootDirName: String, tempDownloadFolder: File): CloudDriveService? {
        Log.d(TAG, "Creating AliPan drive for China version")
        return null
    }

    /**
     * 执行后台同步任务
     */
    fun executeBackgroundSync(resultCallback: BackgroundSyncCallback) {
        Log.d(TAG, "Executing background cloud sync")
        // The end of the sync is reported at once, on the calling thread, and no sync work is done.
        resultCallback.onSyncFinished()
    }

    /**
     * 获取阿里云盘Token
     */
    fun fetchGarroFenToken(activity: Activity) {
        Log.d(TAG, "Fetching GarroFen token for China")
    }

    /**
     * 应用创建时的处理
     */
    fun onApplicationCreate(application: Application) {
        Log.d(TAG, "China cloud manager - application created")
    }

    /**
     * 应用终止时的处理
     */
    fun onApplicationTerminate(application: Application) {
        Log.d(TAG, "China cloud manager - application terminated")
    }

    /**
     * 主页面打开时的处理
     */
    fun onMainPageOpen(application: Application) {
        Log.d(TAG, "China cloud manager - main page opened")
    }

    /**
     * 同步云端数据
     */
    fun syncCloudData(callback: (Boolean) -> Unit) {
        Log.d(TAG, "Syncing China cloud data")
        // The callback runs synchronously with true before this method returns.
        callback.invoke(true)
    }

    /**
     * 验证云端权限
     */
    fun verifyCloudPermissions(userId: String): Boolean {
        Log.d(TAG, "Verifying cloud permissions for userId: $userId")
        // "" gives false, while "0" or a string of spaces gives true.
        return userId.isNotEmpty()
    }
}
