/*
 * Keeps backup and index files in one app folder on a WebDAV server, and uses the WEBDAV listing
 * cache from MediaUtils so that many lookups need no directory request. Almost every operation
 * first gets the shared CloudDrive helper, which getWebDavHelper creates once, and then that
 * helper's client, before sending list, PUT, MKCOL, MOVE, GET or DELETE requests. Several write
 * paths call getRootFolder first, which asks the helper to get or create the target folder.
 * disconnect and the name-lookup helpers fill the cache, fetchFile, uploadWithListener,
 * selectAccount and revokeAccess read it, and every successful root-file delete removes its entry.
 * Single-file uploads are written under a temporary name, moved onto the final name on the server,
 * and then followed by a retried cleanup of outdated copies.
 */
package app.webdav

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import okhttp3.Headers
import okhttp3.Request
import app.cloud.CloudDriveService
import app.cloud.CloudFileItem
import app.cloud.CloudSearchInfo
import app.cloud.MimeType
import app.cloud.WebDavConfigHolder
import app.common.AppUtils
import app.common2.CameraCompat
import app.common.util.FileChecksums as MultiSourceProvider
import app.diary.util2.DiaryUtils
import trace.SyncTrace
import app.progress2.ProgressListener
import app.util6.MediaUtils
import cache.search.CloudCacheItem
import cache.search.FileCacheItem
import cache.search.FolderCacheItem
import okhttp3.MediaType.Companion.toMediaType
import com.lp.common.cloud.data.webdav.DriveType
import app.cloud.CloudLoginCallback
import com.lp.diary.time.lock.feature.summary.MultiComparator
import com.tencent.mm.opensdk.modelbiz.a_2
import com.thegrizzlylabs.sardineandroid.impl.SardineException
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.common.util.computeFileDigest
import upload.UploadBody

/**
 * WebDAV backend of [CloudDriveService].
 *
 * Files are kept under the `MomentJournal_CloudData` folder of the configured
 * server. `MediaUtils.driveCacheFor(DriveType.WEBDAV)` holds a listing cache so
 * that repeated directory requests can be skipped.
 */
class WebDavCloudDrive(
    private val serverUrl: String,
    private val userName: String,
    private val password: String,
) : CloudDriveService {

    @JvmField
    var initCallback: CloudLoginCallback? = null

    /**
     * Holds the helper that getWebDavHelper creates on first use. Every later call reuses this one
     * instance, so all operations share its client and path state.
     */
    @JvmField
    var webDavHelper: CloudDrive? = null

    override fun isLoggedIn(): Boolean {
        return false
    }

    /**
     * checkAndLogin runs on the IO dispatcher, so its network work stays off the caller's thread.
     * Its result is returned unchanged.
     */
    override suspend fun authenticate(activityContext: AppCompatActivity): Any? {
        a_2.s(Thread.currentThread().name, ":", "checkAndLogin ", "CloudDrive")
        return withContext(Dispatchers.IO) { checkAndLogin() }
    }

    override fun setInitCallback(callback: CloudLoginCallback) {
        initCallback = callback
    }

    /**
     * Rebuilds the WebDAV listing cache from the children of the app folder,
     * leaving the app folder entry itself out.
     */
    override fun disconnect() {
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:${"初始化获取并缓存 $FOLDER_NAME 目录下下的所有文件和文件夹"}"
        )
        SyncTrace.mark("initAllFileAndFolderCacheInRoot start")
        val cache = MediaUtils.driveCacheFor(DriveType.WEBDAV)
        // The cache is marked uninitialized before any network work. If a later step throws, the
        // cache stays flagged as not initialized instead of looking complete while half-filled.
        cache.initialized = false

        // getRootFolder gets or creates the app folder. A null result stops the rebuild before
        // anything is listed or cached.
        if (getRootFolder() == null) {
            throw IllegalStateException("WebDAV root folder is unavailable")
        }
        val helper = getWebDavHelper()
            ?: throw IllegalStateException("WebDAV helper is not initialized")
        Log.i("CloudDrive", "${Thread.currentThread().name}:getRootFolderChildListFromWeb!!!!!")
        val client = helper.getOrCreateClient()
            ?: throw IllegalStateException("WebDAV drive is not initialized")

        // A listing is made only when the app folder exists. The entry named FOLDER_NAME, which is
        // the listed folder itself, is dropped so that only its children reach the cache.
        val children = if (helper.folderExists(FOLDER_NAME)) {
            client.list(helper.getRootPath())
                .filter { FOLDER_NAME != it.name }
        } else {
            // A missing app folder gives an empty list. That empty list is still added, and the
            // cache is still marked initialized below.
            emptyList()
        }
        val list = children.map { CloudDrive.toCloudFileItem(it) }
        a_2.s(
            Thread.currentThread().name,
            ":",
            "初始化获取并缓存 $FOLDER_NAME 目录下下的所有文件和文件夹共 ${list.size}",
            "CloudDrive"
        )
        // The items go into the existing root node. markInitialized then reverses the false flag
        // that was set at the start, but only when every step before it succeeded.
        val newCache = cache.root ?: throw IllegalStateException("WebDAV root folder is unavailable")
        (newCache).addRootItems(list)
        cache.markInitialized()
        SyncTrace.mark("initAllFileAndFolderCacheInRoot stop")
    }


    /**
     * Uploads a gzip file and its index file into [targetFolderName], creating
     * the folder first when it is not known yet.
     */
    override fun uploadFile(
        targetFolderName: String,
        localFile: File,
        cloudFileName: String,
        indexFileUrl: String
    ): CloudFileItem {
        val root = getRootFolder()
        if (root == null) {
            throw IllegalStateException("WebDAV root folder is unavailable")
        }
        val helper =
            getWebDavHelper() ?: throw IllegalArgumentException("Required value was null.")
        // This normalized form serves as the MKCOL URL and also as the prefix that both file names
        // are appended to in the upload call.
        val normalized = helper.normalizePath(targetFolderName)
        val client = helper.getOrCreateClient() ?: throw IllegalStateException(
            "WebDAV drive is not initialized"
        )
        // The folder is created only when the helper does not track it in activeListings and
        // cannot list it. A null from listDirectory is read as the folder being absent.
        if (!helper.activeListings.contains(targetFolderName) && helper.listDirectory(
                targetFolderName
            ) == null
        ) {
                try {
                    // MKCOL goes straight through the underlying OkHttp client of the WebDAV
                    // client. Failures that arrive as a SardineException are rethrown unless the
                    // status is 405.
                    val request = Request.Builder()
                    request.url(normalized)
                    request.method("MKCOL", null)
                    val response = client.client.newCall(request.build()).execute()
                    com.google.android.gms.internal.auth.h_2.F(response)
                } catch (exception: SardineException) {
                    // 405: the folder already exists
                    if (exception.statusCode != 405) {
                        throw exception
                    }
                }
            // A second listing must see the folder before anything is uploaded into it. If it does
            // not, the upload is refused with an IllegalStateException.
            if (helper.listDirectory(targetFolderName) == null) {
                throw IllegalStateException("Index directory creation was not confirmed")
            }
        }
        // Each name must be a single path segment: not blank, not "." or "..", and without a
        // forward slash or backslash. This keeps the appended path inside the target folder. For
        // example, "2024/a.gz" fails the require check and throws IllegalArgumentException.
        val allowedNames = listOf(cloudFileName, indexFileUrl)
        if (allowedNames.isNotEmpty()) {
            for (name in allowedNames) {
                require(!name.isBlank() && name !in listOf(".", "..") && !name.contains(
                    '/'
                ) && !name.contains('\\')
                )
            }
            }
        // The data file is sent with the gzip media type. The index name is passed twice, once as
        // a full path and once bare, and the helper's returned item is handed back unchanged.
        val uploadedFileItem = helper.uploadFile(
            localFile,
            "application/gzip",
            normalized + cloudFileName,
            normalized + indexFileUrl,
            indexFileUrl
        )
        return uploadedFileItem
    }

    override fun listBackups(): ArrayList<CloudFileItem?> {
        // Only the listing cache is read and no request is made, so the result is only as fresh as
        // the last time the cache was filled.
        val cache = MediaUtils.driveCacheFor(DriveType.WEBDAV)
        return cache.listAllFiles() as ArrayList<CloudFileItem?>
    }

    /**
     * Uploads a local file into the app folder under its checksum name, unless an
     * identical file is already there, and removes older files sharing its name.
     */
    override fun downloadFile(cloudFileItem: File, mimeType: MimeType, progressListener: ProgressListener?): Unit {
        DiaryUtils.logDebug("CloudDrive", "uploadFile2RootFolder--上传 ${cloudFileItem.toString()} 到根目录下，文件类型:${mimeType.mimeType}")
        val helper = getWebDavHelper()
            ?: throw IllegalStateException("WebDAV helper is not initialized")
        if (getRootFolder() == null) {
            throw IllegalStateException("WebDAV root folder is unavailable")
        }
        DiaryUtils.logDebug("CloudDrive", "uploadFile2RootFolder-- localFile:$cloudFileItem")
        val fileName = cloudFileItem.name
        // The prefix matches are collected before uploading. They are the candidates that get
        // deleted afterwards as outdated copies.
        val fileListNameStartWithFolder = getFileListNameStartWith(helper, fileName)
        val sameFileInTargetFolderInCloud: List<CloudFileItem>? = getSameFileInTargetFolderInCloud(cloudFileItem)
        // A null or empty lookup means no file with the checksum name is known, so the file is
        // uploaded. Otherwise only the cleanup of other prefix matches runs.
        if (sameFileInTargetFolderInCloud.isNullOrEmpty()){
            DiaryUtils.logDebug("CloudDrive","uploadFile2RootFolder--云端没有完全相同的文件，需要上传到根目录下")
            val nameValue = MultiSourceProvider.fileChecksum(cloudFileItem)
            DiaryUtils.logDebug("CloudDrive","uploadLocalFile--根据本地文件名生成名称+md5的文件名组合$nameValue")
            // The file is uploaded under a temporary "C_" name and then moved onto the final name.
            val cacheUploadFileName = "C_$nameValue"
            // Both URLs point into the app folder. The final URL uses the checksum name, and the
            // temporary URL uses that name with the prefix added.
            val resultTempResultPath = helper.resolvePath(FOLDER_NAME, nameValue)
            val cacheTempResultPath = helper.resolvePath(FOLDER_NAME, cacheUploadFileName)
            DiaryUtils.logDebug("CloudDrive","uploadLocalFile--cacheUploadFileName:$cacheUploadFileName resultTempResultPath:$resultTempResultPath cacheTempResultPath:$cacheTempResultPath")
            // A temporary file left over from an earlier attempt is deleted first, but only when
            // the cache knows about it.
            if (helper.isFileCached(FOLDER_NAME, cacheUploadFileName)) {
                helper.getOrCreateClient()?.delete(cacheTempResultPath)
            }
            DiaryUtils.logDebug("CloudDrive", "uploadLocalFile--上传文件开始，临时名称:$cacheTempResultPath mimeType:${mimeType.mimeType}")
            val client = helper.getOrCreateClient()
            if (client != null) {
                val mediaType = mimeType.mimeType.toMediaType()
                val uploadStartedAt = SystemClock.elapsedRealtime()
                // These Ref boxes are shared with the progress callback built below. The callback
                // updates them while the body is written, and the response log reads
                // writeFinishedAt after the PUT returns.
                val writtenBytes = Ref.LongRef()
                val lastReportedAt = Ref.LongRef()
                val progressRef = Ref.FloatRef()
                val writeFinishedAt = Ref.LongRef()
                val fileBody = UploadBody(mediaType, 1, cloudFileItem)
                val progressCallback = uploadProgressCallback(
                    progressRef,
                    writtenBytes,
                    lastReportedAt,
                    progressListener,
                    writeFinishedAt,
                    cacheTempResultPath,
                    uploadStartedAt
                )
                // The plain file body is wrapped in a second UploadBody together with the progress
                // callback. This outer body is the one the PUT sends.
                val progressBody = UploadBody(fileBody, 0, progressCallback)
                // Header names and values alternate in this list, which is the form
                // Headers.headersOf expects. When the list stays empty, the PUT carries no extra
                // headers.
                val headerValues = ArrayList<String>(20)
                if (!TextUtils.isEmpty(null)) {
                    val lockValue = "<$cacheTempResultPath> (<null>)"
                    Headers.Builder().add("If", lockValue)
                    headerValues.add("If")
                    headerValues.add(lockValue.trim())
                }
                val putBuilder = Request.Builder()
                putBuilder.url(cacheTempResultPath)
                putBuilder.method("PUT", progressBody)
                putBuilder.headers(Headers.headersOf(*headerValues.toTypedArray()))
                val putRequest = putBuilder.build()
                val requestStartedAt = SystemClock.elapsedRealtime()
                DiaryUtils.logDebug("CloudDrive", "putWithProgress request start url:$cacheTempResultPath localFileSize:${cloudFileItem.length()}")
                // execute blocks until the server answers. The status code is read first so that
                // it can appear in both the log and the exception.
                val response = client.client.newCall(putRequest).execute()
                val code = response.code
                // use closes the response on every path, including when a non-success status
                // throws SardineException.
                response.use {
                    val receivedAt = SystemClock.elapsedRealtime()
                    val finishedAt = writeFinishedAt.element
                    // responseWaitMs is the receive time minus writeFinishedAt, or -1 when the
                    // callback never recorded a finish. For example, with the request started at
                    // 1000 ms, the body fully written at 1800 ms and the response received at 2100
                    // ms, totalElapsedMs is 1100 and responseWaitMs is 300.
                    DiaryUtils.logDebug(
                        "CloudDrive",
                        "putWithProgress response received url:$cacheTempResultPath code:$code totalElapsedMs:${receivedAt - requestStartedAt} responseWaitMs:${if (finishedAt > 0L) receivedAt - finishedAt else -1L}"
                    )
                    if (!response.isSuccessful) {
                        throw SardineException("Error contacting ${response.request.url}", code, response.message)
                    }
                }
                DiaryUtils.logDebug("CloudDrive", "putWithProgress response success url:$cacheTempResultPath totalElapsedMs:${SystemClock.elapsedRealtime() - requestStartedAt}")
                // Completion is reported as 1.0 only after a successful response, whatever value
                // the callback reported last.
                progressListener?.onProgress(1.0f)
            }
            val renameMessage = "renameFile-- oldPath:$cacheTempResultPath   newPath:$resultTempResultPath"
            Log.i("CloudDrive", Thread.currentThread().name + ":" + renameMessage)
            // MOVE carries the final URL in DESTINATION and sets OVERWRITE to T, so any file
            // already at the final name is replaced by the temporary upload.
            val moveClient = helper.getOrCreateClient()
            if (moveClient != null) {
                val moveBuilder = Request.Builder()
                moveBuilder.url(cacheTempResultPath)
                moveBuilder.method("MOVE", null)
                val moveHeaders = Headers.Builder()
                moveHeaders.add("DESTINATION", resultTempResultPath)
                moveHeaders.add("OVERWRITE", "T")
                moveBuilder.headers(moveHeaders.build())
                com.google.android.gms.internal.auth.h_2.F(
                    moveClient.client.newCall(moveBuilder.build()).execute()
                )
            }
            DiaryUtils.logDebug("CloudDrive","uploadLocalFile--上传文件结束，最终名称:$resultTempResultPath")
            DiaryUtils.logDebug("CloudDrive","uploadFile2RootFolder--上传$cloudFileItem 成功")
            // Every prefix match collected before the upload is now removed through
            // deleteStaleCopy. Failures there are only logged, so the upload still counts as done.
            for (file in fileListNameStartWithFolder) {
                deleteStaleCopy(helper, file)
            }
        }else{
            Log.i("CloudDrive",Thread.currentThread().name+":说明云端已经有完全相同的文件了，不需要上传")
            // This branch runs only for a non-empty list, so first() always has an element. The
            // kept name is the name of that exact match.
            val md5OfFirstChildFile = sameFileInTargetFolderInCloud.first().name
            // Every file with the same name prefix but another name is outdated.
            val deleteRootChildFolder = fileListNameStartWithFolder.filter { it.name != md5OfFirstChildFile }
            for (file in deleteRootChildFolder) {
                deleteStaleCopy(helper, file)
            }
        }
    }

    override fun listFiles(directoryUrl: String): ArrayList<CloudFileItem>?{
        // Throws when no helper can be obtained. Otherwise the method returns whatever
        // listDirectory gives, and other methods in this class read a null from it as a missing
        // folder.
        val optHelper = getWebDavHelper()
        if (optHelper == null)
        {
            throw IllegalArgumentException("Required value was null.")
        }
        val helper= optHelper
        return helper.listDirectory(directoryUrl)
    }

    override fun deleteRemote(cloudFile: CloudFileItem) {
        // Folders are rejected. An id equal to the name marks a file in the root folder, which is
        // deleted by name through markDeleted. Any other id is checked by checkIndexPath and
        // deleted directly. For example, id "a.idx" with name "a.idx" takes the markDeleted route.
        require(!cloudFile.isFolder)
        val id = cloudFile.id ?: throw IllegalArgumentException("Required value was null.")
        if (id == cloudFile.name) {
            markDeleted(cloudFile)
            return
        }
        val helper =
            getWebDavHelper() ?: throw IllegalArgumentException("Required value was null.")
        helper.checkIndexPath(id)
        val client = helper.getOrCreateClient()
            ?: throw IllegalStateException("WebDAV drive is not initialized")
        try {
            client.delete(id)
        } catch (exception: SardineException) {
            // 404: already gone
            if (exception.statusCode != 404) {
                throw exception
            }
        }
    }

    /**
     * Downloads the files of [targetFolderName] into [localFolder], skipping files that
     * already exist locally and deleting local files that have no cloud counterpart.
     */
    @Throws(IOException::class)
    override fun fetchFile(
        targetFolderName: String,
        localFolder: File): Boolean {
        // listFiles returns null when localFolder is not a readable directory. plan starts as
        // every local file and ends as the files to delete. cloudFileList starts as every cloud
        // file and ends as the files to download.
        val localFiles = localFolder.listFiles()
        val plan = ArrayList<File>()
        val cloudFileList = ArrayList<CloudFileItem>()
        DiaryUtils.logDebug("CloudDrive","downloadAllFileFromTargetSecondary-- 目标云端文件夹：$targetFolderName 本地文件夹:$localFolder")
        val helper = getWebDavHelper() ?: return false
        if (!helper.folderExists(targetFolderName)) {
            DiaryUtils.logDebug("CloudDrive","downloadAllFileFromTargetSecondary-- 缓存中和网络中并没有存在，那么直接return")
            return false
        } else {
            DiaryUtils.logDebug("CloudDrive","downloadAllFileFromTargetSecondary-- 缓存中或网络中有存在，那么继续下载")
        }

        // A non-null cached child list is used as is. A null result triggers a network listing,
        // whose items are also added to the cache.
        val cache = MediaUtils.driveCacheFor(DriveType.WEBDAV).listFolderChildren(targetFolderName)
        val cacheUnzipFileArray: Collection<CloudFileItem> = if (cache != null) {
            a_2.s(
                Thread.currentThread().name,
                ":",
                "*********节省了一次获取相同名称文件的时间 $targetFolderName *********",
                "CloudDrive"
            )
            cache
        } else {
            val client = helper.getOrCreateClient()
            if (client != null) {
                val folderPath = helper.getFolderPath(targetFolderName)
                if (helper.folderExists(targetFolderName)) {
                    // The entry named after the target folder is the folder itself, so it is
                    // filtered out of its own children.
                    val directoryItemArray = client.list(folderPath).filter { targetFolderName != it.name }
                    val filteredFileItems = directoryItemArray.map { CloudDrive.toCloudFileItem(it!!) }
                    // When the lookup finds a node, the first search result is expected to be the
                    // folder. Each listed item is appended under its name in childrenByName, and a
                    // new list is created the first time a name appears. Items with a repeated
                    // name are appended, not replaced.
                    val newCache = MediaUtils.driveCacheFor(DriveType.WEBDAV).lookupFolder(targetFolderName)
                    if (newCache.hadCache) {
                        val currentNodeItem = newCache.searchList.firstOrNull()
                        if (currentNodeItem is FolderCacheItem) {
                            for (item in filteredFileItems) {
                                val cacheInTree = currentNodeItem.childrenByName
                                if (item.isFolder) {
                                    val newFolderCacheItem = FolderCacheItem(item)
                                    val existing = cacheInTree[item.name]
                                    if (existing != null) {
                                        existing.add(newFolderCacheItem)
                                    } else {
                                        cacheInTree[item.name] = mutableListOf<CloudCacheItem>(newFolderCacheItem)
                                    }
                                } else {
                                    val newFileCacheItem = FileCacheItem(item)
                                    val existing = cacheInTree[item.name]
                                    if (existing != null) {
                                        existing.add(newFileCacheItem)
                                    } else {
                                        cacheInTree[item.name] = mutableListOf<CloudCacheItem>(newFileCacheItem)
                                    }
                                }
                            }
                        }
                    }
                    // The listed items are returned whether or not the cache could be updated.
                    filteredFileItems
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
        }
        cloudFileList.addAll(cacheUnzipFileArray)
        // Cloud files that already exist locally are not downloaded again.
        if (localFiles != null) {
            plan.addAll(localFiles)
            for (fileInAppData in cacheUnzipFileArray) {
                // splitFileName yields the local name and an optional digest. A local file matches
                // when its name is equal and, if a digest exists, its computeFileDigest result is
                // equal too. A match drops the cloud file from the downloads and protects the
                // local file from deletion.
                val pair = CloudDrive.splitFileName(fileInAppData)
                val localName = pair.first
                val maybeLocalCacheExist = if (localName != null) {
                    val digest = pair.second
                    if (digest != null) {
                        localFiles.firstOrNull { it.name == localName && it.computeFileDigest() == digest }
                    } else {
                        localFiles.firstOrNull { it.name == localName }
                    }
                } else {
                    null
                }
                if (maybeLocalCacheExist != null) {
                    a_2.s(
                        Thread.currentThread().name,
                        ":",
                        "downloadAllFileFromTargetSecondary-- 这个不用下载了，因为本地已经存在了:$maybeLocalCacheExist",
                        "CloudDrive"
                    )
                    plan.remove(maybeLocalCacheExist)
                    cloudFileList.remove(fileInAppData)
                }
                // A local file with the same name is protected from deletion even when its digest
                // differs. For example, cloud "notes.txt" with digest d1 and local notes.txt with
                // digest d2 is downloaded again over the local file, which is not deleted.
                val webDavCloudExist = if (localName != null) localFiles.firstOrNull { it.name == localName } else null
                if (webDavCloudExist != null) {
                    plan.remove(webDavCloudExist)
                }
            }
        }
        val size = cloudFileList.size
        val progress = Ref.FloatRef()
        // Each file's share of the overall progress; for example, 4 files give 0.25. With no files
        // the value is infinite, but the loop below never runs.
        val step = 1.0f / size
        for (item in cloudFileList) {
            Log.i("CloudDrive",Thread.currentThread().name+":"+ "downloadAllFileFromTargetSecondary-- 需要下载的云端文件:${item}")
            val localName = CloudDrive.splitFileName(item).first
            if (localName != null) {
                // CameraCompat receives this file's step and the shared progress box. The helper's
                // return value is ignored, so a failed download does not stop the loop.
                helper.downloadFile(
                    targetFolderName,
                    item.name,
                    localFolder,
                    localName,
                    CameraCompat(step, progress),
                    item.sizeBytes
                )
            }
            // Progress advances by one step per file, including files skipped because no local
            // name could be derived.
            progress.element += step
        }
        // Local files that were not matched to any cloud file are deleted after all downloads. The
        // result of each delete is ignored.
        for (chosenFile in plan) {
            Log.i("CloudDrive",Thread.currentThread().name+":"+ "downloadAllFileFromTargetSecondary-- 需要删除的本地文件:${chosenFile}")
            chosenFile.delete()
        }
        // The method returns true whenever the target folder existed, regardless of how the
        // individual downloads went.
        return true
    }

    /**
     * Returns the app-folder files whose names start with [name], from the cache when
     * possible and otherwise from a listing of the app folder, which also fills the cache.
     */
    private fun getFileListNameStartWith(helper: CloudDrive, name: String): ArrayList<CloudFileItem> {
        DiaryUtils.logDebug(
            "CloudDrive",
            "getFileListNameStartWith-- targetFolderName：$FOLDER_NAME name:$name"
        )
        // A non-empty cache hit is returned directly, with no request.
        val cached = MediaUtils.driveCacheFor(DriveType.WEBDAV).findFilesByName(name)
        if (!cached.isNullOrEmpty()) {
            DiaryUtils.logDebug(
                "CloudDrive",
                "getFileListNameStartWith--*********节省了一次获取相同名称文件的时间 目标文件夹：$FOLDER_NAME name：$name *********"
            )
            return cached
        }
        // When the root cache already has children, it is taken as complete, so a miss returns an
        // empty list without listing the server.
        val rootChildCount = MediaUtils.driveCacheFor(DriveType.WEBDAV).root?.childrenByName?.size ?: 0
        if (rootChildCount > 0) {
            return ArrayList()
        }
        val parentFoldPath = helper.getRootPath()
        DiaryUtils.logDebug("CloudDrive", "getFileListNameStartWith-- parentFoldPath:$parentFoldPath")
        val allItems = ArrayList<CloudFileItem>()
        val matchedItems = ArrayList<CloudFileItem>()
        // Only when the app folder exists is it listed. Every non-self entry is added to the root
        // cache, and only the entries whose names start with name are returned. The match is
        // case-sensitive: "diary" matches "diary_01" but not "Diary_01".
        if (helper.folderExists(FOLDER_NAME)) {
            val resources = helper.getOrCreateClient()?.list(parentFoldPath)
            if (resources != null) {
                DiaryUtils.logDebug(
                    "CloudDrive",
                    "getFileListNameStartWith-- parentFoldPath $parentFoldPath 下有文件个数:${resources.size}"
                )
                for (resource in resources) {
                    if (FOLDER_NAME != resource.name) {
                        val cloudFileItem = CloudDrive.toCloudFileItem(resource)
                        if (resource.name.startsWith(name, false)) {
                            matchedItems.add(cloudFileItem)
                        }
                        allItems.add(cloudFileItem)
                    }
                }
            }
            a_2.s(
                Thread.currentThread().name,
                ":",
                "getFileListNameStartWith-- 找到同名的文件个数:${matchedItems.size}",
                "CloudDrive"
            )
            MediaUtils.driveCacheFor(DriveType.WEBDAV).root?.addRootItems(allItems)
            return matchedItems
        }
        DiaryUtils.logDebug("CloudDrive", "getFileListNameStartWith-- 云端没有找到 $name")
        return ArrayList()
    }

    /**
     * Returns the app-folder files named after the checksum of [localFile], or null
     * when there is no helper or the cloud has no such file.
     */
    private fun getSameFileInTargetFolderInCloud(localFile: File): List<CloudFileItem>? {
        var maybeCloudFileNameCacheChildFileCacheArray: List<CloudFileItem>? = null
        val helper = getWebDavHelper() ?: return null
        // The checksum of the local file is the cloud file name that is looked up.
        val fileMd5TmpResultPath = MultiSourceProvider.fileChecksum(localFile)
        DiaryUtils.logDebug(
            "CloudDrive",
            "getSameFileInTargetFolderInCloud-- targetFolderName：$FOLDER_NAME localFile:${localFile.toString()} cloudFileName:$fileMd5TmpResultPath"
        )
        // The cache is tried first because it is much faster than a listing request.
        val cachedFiles: List<CloudFileItem>? =
            MediaUtils.driveCacheFor(DriveType.WEBDAV).getFilesInFolder(FOLDER_NAME, fileMd5TmpResultPath)
        // Any non-null cache answer is used, even an empty one. downloadFile then treats an empty
        // list as "upload needed".
        if (cachedFiles != null) {
            maybeCloudFileNameCacheChildFileCacheArray = cachedFiles
            DiaryUtils.logDebug(
                "CloudDrive",
                "getSameFileInTargetFolderInCloud--*********节省了一次获取相同名称文件的时间 目标文件夹：${FOLDER_NAME} 目标云文件名：${fileMd5TmpResultPath} *********"
            )
        } else {
            val fileWebPath = helper.resolveRootFile(fileMd5TmpResultPath)
            val parentFoldPath = helper.getRootPath()
            DiaryUtils.logDebug(
                "CloudDrive",
                "getSameFileInTargetFolderInCloud-- fileWebPath：$fileWebPath parentFoldPath:$parentFoldPath"
            )
            val allFolderItems = ArrayList<CloudFileItem>()
            val parentFolderItemsFileCacheArray = ArrayList<CloudFileItem>()
            // The app folder is listed only after fileExists confirms the checksum name. Entries
            // starting with that name are returned, and all non-self entries are added to the root
            // cache.
            if (helper.fileExists(
                    FOLDER_NAME,
                    fileMd5TmpResultPath
                )
            ) {
                val serverGzCloudFileCacheArray = helper.getOrCreateClient()
                    ?.list(parentFoldPath)
                if (serverGzCloudFileCacheArray != null) {
                    DiaryUtils.logDebug(
                        "CloudDrive",
                        "getSameFileInTargetFolderInCloud-- parentFoldPath $parentFoldPath 下有文件个数:${serverGzCloudFileCacheArray.size}"
                    )
                    serverGzCloudFileCacheArray.forEach {
                        if (FOLDER_NAME != it.name) {

                            val cloudFileItem = CloudDrive.toCloudFileItem(it)
                            if (it.name.startsWith(
                                    fileMd5TmpResultPath,
                                    false
                                )
                            ) {
                                parentFolderItemsFileCacheArray.add(cloudFileItem)
                            }
                            allFolderItems.add(cloudFileItem)
                        }
                    }
                }
                a_2.s(
                    Thread.currentThread().name,
                    ":",
                    "getSameFileInTargetFolderInCloud-- 找到同名的文件个数:${parentFolderItemsFileCacheArray.size}",
                    "CloudDrive"
                )
                val targetFolderCache = MediaUtils.driveCacheFor(DriveType.WEBDAV)
                val addedFileCacheInfo = targetFolderCache.root
                addedFileCacheInfo?.addRootItems(allFolderItems)
                maybeCloudFileNameCacheChildFileCacheArray = parentFolderItemsFileCacheArray
            } else {
                // When the file is not found, the result stays null, which downloadFile treats the
                // same as an empty list.
                DiaryUtils.logDebug("CloudDrive", "getSameFileInTargetFolderInCloud-- 云端没有找到 $fileWebPath")
            }

        }
        return maybeCloudFileNameCacheChildFileCacheArray
    }

    /**
     * Deletes the cloud files whose cached names start with [accountIdentifier].
     */
    override fun selectAccount(
        accountIdentifier: String
    ): Unit
    {
        // Only the cache is consulted. A name the cache does not know leads to no delete at all.
        val matchedFileCacheArray =
            MediaUtils.driveCacheFor(DriveType.WEBDAV).findFilesByName(accountIdentifier)
        if (!matchedFileCacheArray.isNullOrEmpty()) {
            val message =
                "deleteTargetFileInRootStartWithNameIfCacheExist-- 发现缓存中有${matchedFileCacheArray.size}个${accountIdentifier}开头的文件 ，需要删除云端的"
            Log.i(
                "CloudDrive",
                Thread.currentThread().name + ":" + message
            )
            // A helper is needed only when there is something to delete. When none can be created,
            // the method throws before any delete.
            val optHelper = getWebDavHelper()
            if (optHelper == null)
            {
                throw IllegalStateException("WebDAV drive is not initialized")
            }
            val sardineHelper= optHelper
            matchedFileCacheArray.forEach {
                    a_2.s(
                        Thread.currentThread().name,
                        ":",
                        "deleteTargetFileInRootStartWithNameIfCacheExist-- 删除${it.name}",
                        "CloudDrive"
                    )
                // Each file is deleted by its URL in the root folder. Its cache entry is removed
                // only after delete returns, so a failing delete throws and leaves the entry in
                // place. A null client skips the item.
                val url = sardineHelper.resolveRootFile(it.name)
                sardineHelper.getOrCreateClient()?.let { client ->
                    client.delete(url)
                    MediaUtils.driveCacheFor(DriveType.WEBDAV).removeItem(CloudSearchInfo(cloudFileId = null, name = it.name, folderName = FOLDER_NAME))
                }
                }
        }
    }

    override fun onActivityResult(activity: AppCompatActivity, requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun getUsedSpace(): Long?
    {
        return null
    }

    /**
     * Downloads the cached root file whose name starts with [folderName] and sorts
     * first into [localFile].
     */
    @Throws(IOException::class)
    override fun uploadWithListener(
        folderName: String,
        localFile: File,
        progress: ProgressListener?
    ): Boolean {
        // Only the root node of the cache is searched, and only the FileCacheItem entries under
        // names starting with folderName are collected. No server listing is made.
        val targetFolderCache = MediaUtils.driveCacheFor(DriveType.WEBDAV).root
        val tmpCloudFileNameCacheArray =
            targetFolderCache?.childrenByName?.filter { it.key.startsWith(folderName, false) }
        Log.i("CloudDrive",Thread.currentThread().name+":"+"寻找名字以 targetName:$folderName 开头的文件，结果:$tmpCloudFileNameCacheArray")
        val tmpCloudFileNameList = ArrayList<CloudFileItem>()
        if (tmpCloudFileNameCacheArray != null) {
            val entries = tmpCloudFileNameCacheArray.entries.iterator()
            while (entries.hasNext()) {
                val entry = entries.next()
                for (cacheItem in entry.value) {
                    if (cacheItem is FileCacheItem) {
                        tmpCloudFileNameList.add(cacheItem.getItem())
                    }
                }
            }
        }
        if (tmpCloudFileNameList.size > 1) {
            // With more than one candidate, the list is ordered by MultiComparator before the
            // first one is picked.
            tmpCloudFileNameList.sortWith(MultiComparator(8))
        }

        val tmpCloudFileNameItem = tmpCloudFileNameList.firstOrNull()
        if (tmpCloudFileNameItem != null) {
            val helper = getWebDavHelper()
            if (helper != null) {
                val message = "downloadZipFileStartWithNameFromRootFolder-->下载云端文件 ${tmpCloudFileNameItem.name}"
                Log.i("CloudDrive",Thread.currentThread().name+":"+ message)
                // The download goes into localFile's parent folder under localFile's own name. The
                // helper's result becomes the method's return value. The method returns false when
                // nothing matched or no helper exists.
                val targetFile = localFile.name
                val targetFolderFile = localFile.parentFile
                return  helper.downloadFile(FOLDER_NAME,tmpCloudFileNameItem.name,targetFolderFile,targetFile,progress,tmpCloudFileNameItem.sizeBytes)
            } else {
                return false
            }
        }else{
            return false
        }
    }

    override fun getFileHash(localFile: File): String? {
        var result: String? = null
        // The checksum is computed locally but only once a helper can be obtained. Without a
        // helper the method returns null.
        getWebDavHelper()?.let {
            result = MultiSourceProvider.fileChecksum(localFile)
        }
        return result
    }

    /**
     * Deletes the root file of [cloudFile] and removes it from the listing cache.
     */
    override fun markDeleted(cloudFile: CloudFileItem) {
        require(!cloudFile.isFolder) { "Index candidate is a folder" }
        val helper = getWebDavHelper() ?: throw IllegalStateException("WebDAV helper is not initialized")
        val name = cloudFile.name
        val client = helper.getOrCreateClient()
            ?: throw IllegalStateException("WebDAV drive is not initialized")
        try {
            // checkedRootIndexPath builds the root-folder path for the name before the delete. A
            // 404 is accepted.
            client.delete(helper.checkedRootIndexPath(name))
        } catch (exception: SardineException) {
            // 404: already gone
            if (exception.statusCode != 404) {
                throw exception
            }
        }
        // The cache entry is removed after a successful delete or a 404. Any other error
        // propagates before this line, so the cache keeps the entry.
        MediaUtils.driveCacheFor(DriveType.WEBDAV).removeItem(CloudSearchInfo(cloudFileId = null, name = name, folderName = FOLDER_NAME))
    }

    /**
     * Deletes the cloud folders that the cache lists for [accountIdentifier].
     */
    override fun revokeAccess(
        accountIdentifier: String) {
        // Only folders the cache knows under accountIdentifier are removed. Each cached item's
        // name becomes the path "<root path><name>/".
        val targetFolderCache = MediaUtils.driveCacheFor(DriveType.WEBDAV).lookupFolder(accountIdentifier)
        if (targetFolderCache.hadCache) {
            val searchList = targetFolderCache.searchList
            searchList.forEach { cacheItem ->
                val targetFolderName = (cacheItem as CloudCacheItem).getItem().name
                if (targetFolderName != null) {
                    val helper = getWebDavHelper()
                    if (helper != null) {
                        val rootFolderPath = helper.getRootPath()
                        val deleteFolderPath = "$rootFolderPath$targetFolderName/"
                        if (deleteFolderPath != null) {
                            DiaryUtils.logDebug("CloudDrive", "deleteRootChildDir-- 删除云端目录${deleteFolderPath}")
                            // A folder is deleted only when folderExists still reports it. No
                            // cache entry is removed here.
                            if (helper.folderExists(targetFolderName)) {

                                helper.getOrCreateClient()?.delete(deleteFolderPath)
                                DiaryUtils.logDebug("CloudDrive", "deleteRootChildDir-- 删除云端目录${targetFolderName} 成功")
                            }
                        }
                    }
                }
            }
            val message =
                "deleteFileFolderInRootIfCacheExist-- 发现缓存中有${searchList.size}个${accountIdentifier}文件 ，需要删除云端的"
                a_2.s(
                    Thread.currentThread().name, ":",
                    message,
                    "CloudDrive"
                )

        }
    }

    override fun readContent(cloudFile: CloudFileItem): ByteArray {
        require(!cloudFile.isFolder)
        val helper = getWebDavHelper() ?: throw IllegalArgumentException("Required value was null.")
        val id = cloudFile.id
            ?: throw IllegalArgumentException("Required value was null.")
        val name = cloudFile.name
        // As in deleteRemote, an id equal to the name means a root-folder file, which is read by
        // name. Other ids pass checkIndexPath and are fetched with GET.
        if (id == name) {
            return helper.readFileBytes(name)
        }
        helper.checkIndexPath(id)
        val client = helper.getOrCreateClient()
            ?: throw IllegalStateException("WebDAV drive is not initialized")
        // The whole body is read into memory, and use closes the stream afterwards.
        return client.get(id).use { stream -> stream.readBytes() }
    }

    override fun readThumbnail(cloudFile: CloudFileItem): ByteArray {
        require(!cloudFile.isFolder) { "Index candidate is a folder" }
        val helper = getWebDavHelper() ?: throw IllegalStateException("WebDAV helper is not initialized")
        // The file is read by name from the root folder, the same way readContent reads
        // root-folder files.
        return helper.readFileBytes(cloudFile.name)
    }

    /**
     * Identifies the account by server, user and root path, joined with NUL characters.
     */
    override fun getAccountEmail(): String {
        val helper = getWebDavHelper()
            ?: throw IllegalArgumentException("Required value was null.")
        // The four parts are joined with NUL separators. For server S, user U and root path R, the
        // result is "webdav" NUL S NUL U NUL R, which is an account identifier rather than an
        // email address.
        return listOf(
            "webdav",
            helper.serverUrl,
            helper.userName,
            helper.getRootPath()
        ).joinToString("\u0000")
    }

    /**
     * Uploads [localFile] and its index file to the root folder; the returned item
     * carries [indexFileName] as its id.
     */
    override fun createRemoteFile(
        localFile: File,
        cloudFileName: String,
        indexFileName: String,
        mimeType: MimeType
    ): CloudFileItem {
        val helper = getWebDavHelper() ?: throw IllegalStateException("WebDAV helper is not initialized")
        if (getRootFolder() == null) {
            throw IllegalStateException("WebDAV root folder is unavailable")
        }
        // Both paths pass through checkedRootIndexPath. The returned item's id is replaced with
        // indexFileName, and deleteRemote and readContent compare that id with the item's name to
        // choose their path.
        return helper.uploadFile(
            localFile,
            mimeType.mimeType,
            helper.checkedRootIndexPath(cloudFileName),
            helper.checkedRootIndexPath(indexFileName),
            indexFileName
        ).copy(id = indexFileName)
    }

    override suspend fun initDrive(activityContext: Context): Boolean {
        // Only checks that a WebDAV configuration is stored. No request is made and the context is
        // not used.
        return WebDavConfigHolder.getWebDavConfig() != null
    }


    /**
     * Returns the WebDAV helper, creating it and its client on first use.
     */
    fun getWebDavHelper(): CloudDrive? {
        // Once created, the helper is never reset by this class, so the credentials passed to the
        // constructor stay in use for its lifetime.
        var result: CloudDrive? = null
            if (webDavHelper != null) {
                result = webDavHelper!!
            } else {
                DiaryUtils.logDebug("CloudDrive", "创建 WebDAV Drive，初始化根目录")
                webDavHelper = CloudDrive(
                    serverUrl,
                    userName,
                    password
                )
                // The client is created right away so that it exists for the first request. The
                // returned client is not used here.
                webDavHelper!!.getOrCreateClient()
                DiaryUtils.logDebug("CloudDrive", "创建Drive,初始化根目录")

                result = webDavHelper

            }
        return result
    }

    fun getRootFolder(): String? {
        var result: String? = null
        val helper = getWebDavHelper()
        if (helper != null) {
            Log.i("CloudDrive", "${Thread.currentThread().name}:getOrCreateRootFold --> getOrCreateTargetFolder")
            // Every call goes to the helper, which gets or creates the target folder. The method
            // returns null only when no helper exists or the helper returns null.
            result = helper.getOrCreateTargetFolder()
        }
        return result
    }

    companion object {
        /**
         * Name of the app folder on the server. It is used both to build paths and to drop the
         * folder's own entry from listings.
         */
        private const val FOLDER_NAME = "MomentJournal_CloudData"

        /**
         * Deletes an outdated root file, trying up to three times; a final failure is
         * only logged so that the sync goes on.
         */
        @JvmStatic
        fun deleteStaleCopy(
            helper: CloudDrive,
            file: CloudFileItem,
        ) {
            // Example: a first failure logs attempt 1 and sleeps 500 ms, a second failure does the
            // same, and a third failure logs and gives up. That makes at most three attempts and
            // about one second spent blocking the calling thread.
            val index = helper.resolveRootFile(file.name)
            a_2.s(
                Thread.currentThread().name,
                ":",
                "uploadFile2RootFolder--上传后，删除同类不需要的文件:$index",
                "CloudDrive"
            )
            var shouldDelete = true
            var attempt = 0
            while (shouldDelete) {
                try {
                    // When no client is available, nothing is deleted but the loop still ends as
                    // if it had succeeded. The cache entry is removed only after delete returns.
                    helper.getOrCreateClient()?.let { client ->
                        client.delete(index)
                        MediaUtils.driveCacheFor(DriveType.WEBDAV).removeItem(CloudSearchInfo(cloudFileId = null, name = file.name, folderName = FOLDER_NAME))
                    }
                    shouldDelete = false
                } catch (exception: Exception) {
                    // Every exception type counts as a failed attempt, not only HTTP errors.
                    attempt += 1
                    Log.e(
                        "CloudDrive",
                        "${Thread.currentThread().name}:" +
                            "uploadFile2RootFolder--上传后删除旧文件失败 path:$index attempt:$attempt" +
                            " localizedMessage:${exception.localizedMessage}",
                    )
                    if (attempt < 3) {
                        Thread.sleep(500)
                    } else {
                        a_2.s(
                            Thread.currentThread().name,
                            ":",
                            "uploadFile2RootFolder--上传已成功，旧文件清理失败，不中断同步 path:$index",
                            "CloudDrive"
                        )
                        shouldDelete = false
                    }
                }
            }
        }
    }
}
