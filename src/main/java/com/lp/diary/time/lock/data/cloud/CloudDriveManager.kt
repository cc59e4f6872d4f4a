/*
 * Holds the single active cloud drive instance: it builds one per DriveType, saves the chosen type
 * in preferences and points DriveCache at the new drive. It also forwards the drive's login events
 * to one UI listener and to two LiveData streams. Most members only pass calls through to the
 * current drive. Index helpers, uploads and the strict delete throw when no drive exists, while
 * the getters, downloads and lenient deletes return null, false or nothing. Re-auth notices are
 * throttled and cleared under the object's monitor, so notifyNeedReAuth and the two clearing
 * methods share the same timestamp.
 */
package com.lp.diary.time.lock.data.cloud

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import cache.search.DriveCache
import app.cloud.CloudDriveService
import app.cloud.CloudFileItem
import app.cloud.CloudLoginCallback
import cloud.CustomMimeType
import app.cloud.MimeType
import app.cloud.WebDavConfigHolder
import com.lp.common.cloud.data.error.CloudAuthInvalidException
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feature.sync.CloudIndexSession
import com.lp.diary.time.lock.feature.sync.CloudIndexCleanupPolicy
import app.dispatch4.AppUtils
import googledrive.GoogleDriveImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.diary.util2.DiaryUtils
import app.common2.PrefsStore
import app.progress2.ProgressListener
import app.util6.ErrorReporter
import app.util6.MediaUtils
import app.util6.MiscUtils
import app.webdav.WebDavCloudDrive
import java.io.File
import java.io.IOException

/**
 * 用于管理云盘实例的单例
 */
@SuppressLint("StaticFieldLeak")
object CloudDriveManager {

    /**
     * notifyNeedReAuth drops calls that arrive within 5,000 ms of the last accepted one. For
     * example, calls at t=1000 and t=4000 give one notice, and a call at t=6000 posts again.
     */
    private const val NEED_REAUTH_NOTIFY_INTERVAL_MS = 5_000L

    /**
     * Carries the timestamp of each accepted re-auth notice, or 0 when the pending notice is
     * cleared.
     */
    val notifyNeedReAuthLiveData = MutableLiveData<Long>()
    /**
     * Gets a failure event only when no UI listener is set and the failing drive is ALIPAN.
     */
    val loginFailureLiveData = MutableLiveData<CloudLoginFailureEvent>()

    /**
     * Stays null until initDrive succeeds. It is reset to null when this same instance reports a
     * login failure.
     */
    internal var drive: CloudDriveService? = null
    /**
     * ensureDriveInitialized compares this with the requested type to decide whether to rebuild.
     * It is cleared together with drive.
     */
    private var initializedDriveType: DriveType? = null
    /**
     * Volatile so that login callbacks on other threads see the listener most recently set or
     * removed.
     */
    @Volatile
    internal var backupPageUICallBack: CloudDriveCallBack? = null

    const val appDataRootDirName = "MomentJournal_CloudData"
    /**
     * Time in ms of the last accepted re-auth notice. 0 means none, so the next notice passes the
     * interval check. Read and written only inside synchronized methods.
     */
    private var lastNotifyNeedReAuthTime = 0L

    /**
     * Invoked from the drive's login callback, on whatever thread the drive uses for it.
     */
    interface CloudDriveCallBack {
        fun onLoginSuccess()

        fun onLoginFail(exception: Exception)
        fun onNeedReAuth()
    }

    /**
     * Called after a successful login. The next needReAuth is posted at once, and observers get 0.
     */
    @Synchronized
    internal fun clearNeedReAuthNotification() {
        lastNotifyNeedReAuthTime = 0L
        notifyNeedReAuthLiveData.postValue(0L)
    }

    /**
     * The returned session holds the drive captured here, so replacing drive later does not
     * retarget it. Cleanup failures of old candidates are logged and mapped to
     * RETURN_WITH_FAILURE. The last lambda lets the session trigger reCacheAllList.
     */
    fun createIndexSession(
        checkCancelled: () -> Unit = {},
    ): CloudIndexSession {
        // checkNotNull throws IllegalStateException here, while the other index helpers use
        // requireNotNull and throw IllegalArgumentException.
        val currentDrive = checkNotNull(drive) { "Cloud drive is not initialized" }
        return CloudIndexSession(
            { currentDrive.listBackups() },
            currentDrive::readContent,
            { file, temporary, final ->
                currentDrive.createRemoteFile(file, temporary, final, CustomMimeType("text/plain"))
            },
            currentDrive::deleteRemote,
            checkCancelled,
            { error ->
                val content = "Published index retained; old candidate cleanup failed: ${error.file.name}"
                Log.e(
                    "CloudDrive",
                    "${Thread.currentThread().name}:$content localizedMessage:${error.cause?.localizedMessage}"
                )
                CloudIndexCleanupPolicy.RETURN_WITH_FAILURE
            },
            { reCacheAllList() },
        )
    }

    /**
     * Like the index helpers below, it reads drive once and throws IllegalArgumentException when
     * it is null.
     */
    fun listIndexFilesInDirectory(directoryName: String): List<CloudFileItem> {
        val currentDrive = requireNotNull(drive) { "Cloud drive is not initialized" }
        return currentDrive.listFiles(directoryName)
    }

    fun readIndexBytes(item: CloudFileItem): ByteArray {
        val currentDrive = requireNotNull(drive) { "Cloud drive is not initialized" }
        return currentDrive.readContent(item)
    }

    fun indexCacheScope(): String {
        val currentDrive = requireNotNull(drive) { "Cloud drive is not initialized" }
        // The scope key is the account email reported by the current drive.
        return currentDrive.getAccountEmail()
    }

    fun deleteIndexFile(item: CloudFileItem) {
        val currentDrive = requireNotNull(drive) { "Cloud drive is not initialized" }
        currentDrive.deleteRemote(item)
    }

    /**
     * Both names are passed through to the drive, and the method returns the remote item the drive
     * reports.
     */
    fun publishIndexFileInDirectory(
        directoryName: String,
        localFile: File,
        temporaryName: String,
        finalName: String,
    ): CloudFileItem {
        val currentDrive = requireNotNull(drive) { "Cloud drive is not initialized" }
        return currentDrive.uploadFile(directoryName, localFile, temporaryName, finalName)
    }

    fun getRootIndexFiles(): List<CloudFileItem> {
        val currentDrive = requireNotNull(drive) { "Cloud drive is not initialized" }
        return currentDrive.listBackups()
    }

    /**
     * Uses the caller's MIME type, whereas createIndexSession always uses text/plain.
     */
    fun publishRootIndex(
        localFile: File,
        temporaryName: String,
        finalName: String,
        mimeType: MimeType,
    ): CloudFileItem {
        val currentDrive = requireNotNull(drive) { "Cloud drive is not initialized" }
        return currentDrive.createRemoteFile(localFile, temporaryName, finalName, mimeType)
    }

    suspend fun ensureDriveInitialized(driveType: DriveType): Boolean {
        // Main.immediate runs the check and any rebuild on the main thread without re-dispatching
        // if already there. It rebuilds when there is no drive or the type differs. For example, a
        // drive built for WEBDAV is replaced when GOOGLEDRIVE is requested. Returns false when the
        // factory produced no drive.
        return withContext(Dispatchers.Main.immediate) {
            if (drive == null || initializedDriveType != driveType) {
                change2NewDrive(driveType)
            }
            drive != null
        }
    }

    /**
     * The cache is cleared before the null check, so it ends up empty even when this throws. Every
     * failure, including a missing drive, is wrapped by CloudErrorChecker.syncInfoListReadError.
     */
    fun reCacheAllList(){
        clearCache()
        Log.i("CloudDrive", "${Thread.currentThread().name}:reCacheAllList 重新进行数据缓存")
        try {
            val currentDrive = checkNotNull(drive) { "Cloud drive is not initialized" }
            currentDrive.disconnect()
            // listAllFiles refuses to run until the cache is marked initialised.
            val isCacheInitialised = runCatching { MediaUtils.driveCacheFor(DriveCache.driveType).listAllFiles() }.isSuccess
            if(!isCacheInitialised) throw IllegalStateException("Cloud directory has not been read completely")
        } catch (e: Exception) {
            throw CloudErrorChecker.syncInfoListReadError(e)
        }
    }

    /**
     * 拿到自己网盘账号的空间大小
     */
    @Throws(InterruptedException::class)
    fun getCloudCanUseSize(): Long? {
        // Returns null when no drive exists.
        return drive?.getUsedSpace()
    }

    /**
     * 获取这个本来文件在云盘里对应的名称。
     */
    fun getCloudMapNameByLocalFile(localFile: File): String? {
        // Returns null when no drive exists; otherwise returns whatever the drive's getFileHash
        // gives.
        return drive?.getFileHash(localFile)
    }

    /**
     * 按类型创建云盘实例，并记录当前使用的云盘类型
     */
    private fun initDrive(driveType: DriveType): CloudDriveService? {
        drive = when (driveType) {
            DriveType.GOOGLEDRIVE -> {
                Log.i("CloudDrive", "${Thread.currentThread().name}:new GoogleDriveImpl appDataRootDirName: $appDataRootDirName")
                GoogleDriveImpl(AppUtils.context)
            }

            DriveType.WEBDAV -> {
                // WebDAV needs a saved config. Without one, drive becomes null and the method
                // takes the failure path below.
                val config = WebDavConfigHolder.getWebDavConfig()
                if (config != null) {
                    Log.i("CloudDrive", "${Thread.currentThread().name}:new WebDavDriveImpl appDataRootDirName: $appDataRootDirName")
                    WebDavCloudDrive(config.serverUrl, config.account, config.password)
                } else {
                    null
                }
            }

            DriveType.ALIPAN -> {
                val panAuthHandler = ErrorReporter.getPanAuthHandler()
                Log.i("exportFile", "${Thread.currentThread().name}:getCacheDir")
                // Throws NullPointerException if the application instance has not been set.
                val cacheDir = LockTimeApplication.instance!!.cacheDir
                panAuthHandler.createAliPanDrive(
                    appDataRootDirName,
                    cacheDir
                )
            }

            DriveType.BAIDUPAN -> {
                val panAuthHandler = ErrorReporter.getPanAuthHandler()
                Log.i("exportFile", "${Thread.currentThread().name}:getCacheDir")
                val cacheDir = LockTimeApplication.instance!!.cacheDir
                panAuthHandler.createBaiduPanDrive(
                    appDataRootDirName,
                    cacheDir
                )
            }
        }

        DiaryUtils.logWarning(
            "CloudDrive",
            "initDrive -- drive: $drive"
        )

        // Returns before preferences and DriveCache are touched, so getCurrentDriveType keeps
        // reporting the previously saved type.
        if (drive == null) {
            initializedDriveType = null
            return null
        }
        // Each branch creates a PrefsStore bound to "<package>_preferences" if none exists, then
        // stores cloudType: GOOGLEDRIVE 0, WEBDAV 2, ALIPAN 3, BAIDUPAN 4. getCurrentDriveType
        // reverses this mapping.
        when (driveType) {
            DriveType.GOOGLEDRIVE -> {
                if (PrefsStore.instance == null) {
                    val context = AppUtils.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = context.applicationContext.getSharedPreferences(
                        context.packageName + "_preferences", Context.MODE_PRIVATE
                    )
                    PrefsStore.instance = store
                }
                PrefsStore.putInt2(0, "cloudType")
            }
            DriveType.WEBDAV -> {
                if (PrefsStore.instance == null) {
                    val context = AppUtils.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = context.applicationContext.getSharedPreferences(
                        context.packageName + "_preferences", Context.MODE_PRIVATE
                    )
                    PrefsStore.instance = store
                }
                PrefsStore.putInt2(2, "cloudType")
            }
            DriveType.ALIPAN -> {
                if (PrefsStore.instance == null) {
                    val context = AppUtils.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = context.applicationContext.getSharedPreferences(
                        context.packageName + "_preferences", Context.MODE_PRIVATE
                    )
                    PrefsStore.instance = store
                }
                PrefsStore.putInt2(3, "cloudType")
            }
            DriveType.BAIDUPAN -> {
                if (PrefsStore.instance == null) {
                    val context = AppUtils.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = context.applicationContext.getSharedPreferences(
                        context.packageName + "_preferences", Context.MODE_PRIVATE
                    )
                    PrefsStore.instance = store
                }
                PrefsStore.putInt2(4, "cloudType")
            }
        }

        // DriveCache is emptied and retargeted to the new type and root before any login callback
        // can fire.
        DriveCache.cacheMap.clear()
        DriveCache.driveType = driveType
        DriveCache.rootName = appDataRootDirName
        DiaryUtils.logWarning("CloudDrive", "initDrive driveType:$driveType drive:$drive")
        // Captured so that a late failure from a replaced drive cannot null out a newer one.
        val createdDrive = drive
        drive?.setInitCallback(object : CloudLoginCallback {
            override fun onLoginSuccess() {
                Log.i("CloudDrive", "${Thread.currentThread().name}:initDrive -- 登陆成功!!! 开始同步 $drive")
                clearNeedReAuthNotification()
                backupPageUICallBack?.onLoginSuccess()
            }

            override fun onLoginFail(exception: Exception) {
                Log.i("CloudDrive", "${Thread.currentThread().name}:Drive登录失败")
                // If drive has already been swapped for another instance, the identity check fails
                // and the newer drive and its type are kept.
                if (drive === createdDrive) {
                    drive = null
                    initializedDriveType = null
                }
                // The volatile field is read once, so the null check and the call use the same
                // listener.
                val callBack = backupPageUICallBack
                if (callBack != null) {
                    callBack.onLoginFail(exception)
                } else {
                    // With no listener, only ALIPAN failures reach loginFailureLiveData; other
                    // types are only logged.
                    if (driveType == DriveType.ALIPAN) {
                        loginFailureLiveData.postValue(CloudLoginFailureEvent(driveType, exception))
                    }
                }
            }

            override fun needReAuth() {
                Log.i("CloudDrive", "${Thread.currentThread().name}:需要重新授权")
                // Throttled by NEED_REAUTH_NOTIFY_INTERVAL_MS.
                notifyNeedReAuth()
            }
        })
        initializedDriveType = driveType
        return drive
    }

    fun dealWithActivityResult(
        activity: AppCompatActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:dealWithActivityResult drive: $drive"
        )
        // Forwards the result to the drive if one exists. The method returns false in every case.
        drive?.onActivityResult(activity, requestCode, resultCode, data)
        return false
    }

    fun change2NewDrive(driveType: DriveType): CloudDriveService? {
        // Clears the cache, then always rebuilds, even when the type is unchanged. initDrive
        // clears the cache again.
        DriveCache.cacheMap.clear()
        return initDrive(driveType)
    }

    /**
     * 登陆动作 + 认证
     */
    suspend fun initDriveAndCheckLoginBeforeSync(
        activity: AppCompatActivity,
        driveType: DriveType,
    ) {
        // Authentication is skipped when the factory returned no drive.
        change2NewDrive(driveType)?.authenticate(activity)
    }

    /** 自动登陆动作 */
    fun initDriveAutoIfHadLogin(driveType: DriveType){
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:initDriveAutoIfHadLogin type: $driveType"
        )
        // Rebuilds the drive without calling authenticate.
        change2NewDrive(driveType)
    }
    suspend fun hadLoginAndAuthAsync(context: Context):Boolean{
        // Returns false without a drive; otherwise returns the drive's initDrive result.
        val currentDrive = drive ?: return false
        return currentDrive.initDrive(context)
    }
    /** 是否延迟登录 */
    fun isDelayLoginType():Boolean {
        // Returns false when no drive exists.
        return drive?.isLoggedIn() ?: false
    }

    fun deleteTargetFileInRootStartWithNameIfCacheExist(name: String) {
        // CloudAuthInvalidException is rethrown so auth problems reach the caller. Every other
        // exception is swallowed, and a null drive does nothing.
        try {
            Log.i("CloudDrive","${Thread.currentThread().name}:删除root目录下以 name 开头的文件，如果缓存中有记录的话 name:$name")
            drive?.selectAccount(name)
        }catch (e: CloudAuthInvalidException) {
            throw e
        }catch (e: Exception) {

        }
    }

    fun deleteTargetFileInRootStartWithNameIfCacheExistOrThrow(name: String) {
        // Unlike the lenient variant, it throws IllegalStateException without a drive and lets
        // every exception propagate.
        val currentDrive = checkNotNull(drive) { "Cloud drive is not initialized" }
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:严格删除root目录下以 name 开头的文件 name:$name"
        )
        currentDrive.selectAccount(name)
    }

    /**
     * 删除目录名下的所有文件
     */
    fun deleteTargetFolderInRootIfCacheExist(name: String) {
        // Same pattern as the lenient delete above: auth errors propagate, other exceptions are
        // swallowed, and a null drive does nothing.
        try {
            Log.i("CloudDrive","${Thread.currentThread().name}:deleteTargetFolderInRootIfCacheExist name:$name 删除旧逻辑的目录")
            drive?.revokeAccess(name)
        }catch (e: CloudAuthInvalidException) {
            throw e
        }catch (e: Exception) {

        }
    }

    /**
     * 从云盘目录下载所有文件到 outDstFolder
     */
    @Throws(IOException::class)
    fun downloadAllFileFromTargetSecondary(
        cloudFolderName: String,
        outDstFolder: File
    ): Boolean {
        // Returns false without a drive. IOException from the drive propagates.
        return drive?.fetchFile(cloudFolderName, outDstFolder) ?: false
    }

    /**
     * 上传文件到根目录
     */
    fun uploadFile2RootFolder(
        localFile: File,
        mimeType: MimeType,
        progressListener: ProgressListener? = null
    ) {
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:开始准备上传本地文件 localFile:$localFile mimeType:$mimeType"
        )
        // Throws IllegalStateException without a drive. progressListener may be null.
        val currentDrive = checkNotNull(drive) { "Cloud drive is not initialized" }
        currentDrive.downloadFile(localFile, mimeType, progressListener)
    }

    @Throws(IOException::class)
    fun downloadZipFileStartWithNameFromRootFolder(
        fileName: String,
        dstFile: File,
        progressListener: ProgressListener?
    ): Boolean {
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:downloadZipFileStartWithNameFromRootFolder fileName:$fileName dstFile:${dstFile.absolutePath}"
        )
       // Returns false when no drive exists.
       return drive?.uploadWithListener(
           fileName,
           dstFile,
           progressListener
       ) ?: false
    }

    /**
     * 获取当前云盘类型
     */
    fun getCurrentDriveType(): DriveType? {
        // Creates PrefsStore lazily in the same way initDrive does.
        if (PrefsStore.instance == null) {
            val context = AppUtils.context
            val store = PrefsStore(17)
            PrefsStore.prefs = context.applicationContext.getSharedPreferences(
                context.packageName + "_preferences", Context.MODE_PRIVATE
            )
            PrefsStore.instance = store
        }
        // Defaults to -1 when unset. -1, 1 and any other unmapped code fall to null.
        val cloudType = PrefsStore.getInt(-1, "cloudType")
        return when (cloudType) {
            0 -> DriveType.GOOGLEDRIVE
            2 -> DriveType.WEBDAV
            3 -> DriveType.ALIPAN
            4 -> DriveType.BAIDUPAN
            else -> {
                null
            }
        }
    }
    /**
     * 清除原有的数据缓存
     */
    /** A file operation on [item] failed: the failure is logged, the caller goes on with the next file. */
    fun onDriveFailure(item: CloudFileItem, exception: Exception) {
        android.util.Log.e("CloudDriveManager", "drive operation failed for " + item.name + ": " + exception.message)
    }

    fun clearCache() {
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:clearCache 清除原有数据缓存"
        )
        // Only cacheMap is cleared; DriveCache.driveType and rootName keep their values.
        DriveCache.cacheMap.clear()
    }

    fun setupListener(driveCallBack: CloudDriveCallBack) {
        // Only one listener is kept; a new one replaces the previous.
        backupPageUICallBack = driveCallBack
    }

    fun removeListener() {
        // After removal, ALIPAN login failures go to loginFailureLiveData instead.
        backupPageUICallBack = null
    }

    @Synchronized
    fun notifyNeedReAuth() {
        // For example, with the last notice at 10,000 and now 12,000, the 2,000 ms gap is under
        // 5,000, so the call returns. At 15,000 the notice posts and becomes the new reference.
        val now = System.currentTimeMillis()
        if (now - lastNotifyNeedReAuthTime < NEED_REAUTH_NOTIFY_INTERVAL_MS) {
            return
        }
        lastNotifyNeedReAuthTime = now
        notifyNeedReAuthLiveData.postValue(now)
        backupPageUICallBack?.onNeedReAuth()
    }

    @Synchronized
    fun clearPendingAuthNotificationsForLocalLogout() {
        lastNotifyNeedReAuthTime = 0L
        loginFailureLiveData.value?.consume()
        notifyNeedReAuthLiveData.postValue(0L)
    }
}
