/*
 * Manages one WebDAV account rooted at a fixed MomentJournal_CloudData folder under serverUrl,
 * building every remote address from getRootPath. getOrCreateClient lazily builds the
 * authenticated client and, on first build, makes sure the root folder exists and records it in
 * the shared WEBDAV drive cache. The existence checks consult that cache first and only fall back
 * to network requests on a miss. Uploads go to a temporary name and are then moved, downloads
 * stream into a temporary local file before publishing, and the path checks keep index files and
 * listings inside the root.
 */
package app.webdav

import android.os.SystemClock
import android.util.Log
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine
import okhttp3.Request
import app.cloud.CloudFileItem
import app.diary.util2.DiaryUtils
import app.media.util.FileMoveUtils
import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import app.util6.MediaUtils
import okhttp3.RequestBody.Companion.asRequestBody
import cache.search.FolderCacheItem
import cache.search.RootCacheItem
import com.google.android.gms.internal.auth.h_2
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.common.core.base.contract.ProgressAction
import com.tencent.mm.opensdk.modelbiz.a_2
import com.thegrizzlylabs.sardineandroid.impl.SardineException
import com.thegrizzlylabs.sardineandroid.DavResource
import java.util.concurrent.TimeUnit
import layout.PreferenceFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

class CloudDrive(val serverUrl: String, val userName: String, val password: String) {

    /**
     * Cached client shared by every method; it stays null until the first getOrCreateClient call
     * and is volatile so other threads see the assignment.
     */
    @Volatile
    var sardine: OkHttpSardine? = null
    /**
     * Folder names whose latest listDirectory call finished. A name is removed when a listing
     * starts and added back only after success, so a failed listing leaves it absent; insertion
     * order is kept.
     */
    val activeListings = LinkedHashSet<String>()
    fun checkIndexPath(path: String) {
        val root = getRootPath().toHttpUrl()
        val requested = path.toHttpUrl()
        require(
            requested.scheme == root.scheme &&
                requested.host == root.host &&
                requested.port == root.port &&
                requested.encodedPath.startsWith(root.encodedPath)
        ) { "Index path is outside its cloud root" }
    }
    // 获取 Sardine 实例的工具方法 (延迟初始化)
    fun getOrCreateClient(): OkHttpSardine? {
        if (sardine != null) return sardine

        val clientBuilder = OkHttpClient.Builder()
        // A call timeout of zero means no overall limit on a call, so large transfers are bounded
        // only by the 600-second connect, read and write timeouts.
        clientBuilder.callTimeout(0L, TimeUnit.SECONDS)
        clientBuilder.connectTimeout(600L, TimeUnit.SECONDS)
        clientBuilder.readTimeout(600L, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(600L, TimeUnit.SECONDS)

        val sardine =
            OkHttpSardine(
                clientBuilder.build()
            )
        if (serverUrl.contains("dav.jianguoyun.com")) {
            PreferenceFactory.logVerbose(Thread.currentThread().name,":🥜 检测到坚果云，启用分页模式","CloudDrive")
        } else {
            PreferenceFactory.logVerbose(Thread.currentThread().name,":🌐 非坚果云WebDAV，使用标准模式","CloudDrive")
        }
        // The field must be set before getOrCreateTargetFolder runs, because that path reaches
        // folderExists, which calls getOrCreateClient again; with the field set, the nested call
        // returns at the early null check instead of recursing.
        this.sardine = sardine
        val current = this.sardine
        if (current != null) {
            // 复制现有客户端的配置，并加入账号认证
            // The client is rebuilt with all of its settings plus the auth interceptor, so the
            // folder request below already carries the credentials. The new client shares the
            // dispatcher and connection pool of the first one.
            current.setCredentials(userName, password)

            Log.i(
                "CloudDrive",
                Thread.currentThread().name + ":getOrCreateDrive --> getOrCreateTargetFolder"

            )
            getOrCreateTargetFolder()
        }
        PreferenceFactory.logVerbose(Thread.currentThread().name,":getOrCreateDrive-- sardine 初始化完成","CloudDrive")
        return this.sardine
    }

    /**
     * Returns the root folder name, using the cached root when present. On a cache miss it creates
     * the folder remotely if it is absent, then stores a fresh root entry with initialized set to
     * false so the cache knows its children have not been loaded.
     */
    fun getOrCreateTargetFolder(): String {
        val targetFolderName = "MomentJournal_CloudData"
        DiaryUtils.logWarning(
            "CloudDrive",
            "getOrCreateTargetFolder-- parentFolderName:${null} foldName:${targetFolderName}"
        )
        val driveCache = MediaUtils.driveCacheFor(DriveType.WEBDAV);
        val rootCacheItem = driveCache.root
        if (rootCacheItem != null) {
            DiaryUtils.logWarning("CloudDrive", "getOrCreateTargetFolder-- 从内存中获取到了根目录的缓存")
            return rootCacheItem.getItem().name
        } else {
            DiaryUtils.logWarning("CloudDrive", "getOrCreateTargetFolder-- 没能从内存中获取到根目录的缓存")
            DiaryUtils.logWarning("CloudDrive", "走到这里就说明没有缓存了，需要联网，如果网上没有这个文件夹，就创建一个")
        }
        // 检查云端是否存在该文件夹，不存在则创建
        if (!folderExists(targetFolderName)) {
            val client = requireNotNull(getOrCreateClient())
            // The folder name is a constant equal to the root name, so this always resolves to
            // getRootPath.
            val requestUrl =
                if (targetFolderName == "MomentJournal_CloudData") {
                    getRootPath()
                } else {
                    getFolderPath(targetFolderName)
                }
            // MKCOL creates the collection. A 405 is tolerated only if a follow-up exists check
            // confirms the folder is really there; any other failure is rethrown.
            try {
                val request = Request.Builder()
                    .url(requestUrl)
                    .method("MKCOL", null)
                    .build()
                client.client.newCall(request).execute().use { h_2.F(it) }
            } catch (error: SardineException) {
                // 405 表示目录可能已存在，再确认一次
                if (error.statusCode != 405 || !client.exists(requestUrl)) throw error
            }
        }
        PreferenceFactory.logVerbose(Thread.currentThread().name,":创建根目录 MomentJournal_CloudData 成功, 设置为root目录","CloudDrive")

        val driveCache2 = MediaUtils.driveCacheFor(DriveType.WEBDAV);
        val cloudItem = CloudFileItem(targetFolderName, null, targetFolderName, null, null, true, null,null)
        val rootCacheItem3 = RootCacheItem(cloudItem)
        driveCache2.root = rootCacheItem3
        driveCache2.initialized = false
        return targetFolderName
    }

    // 云盘绝对路径的拼装方法
    fun resolveRootFile(fileName: String): String = PreferenceFactory.joinPath(getRootPath(), fileName)

    fun getRootPath(): String = "${serverUrl}MomentJournal_CloudData/"

    fun getFolderPath(secondaryFoldName: String):String{
        return getRootPath() + secondaryFoldName + "/"
    }

    /**
     * The root name maps to a file directly under the root; any other name is treated as one
     * subfolder level below it, for example "notes" and "a.txt" give the root URL plus
     * notes/a.txt.
     */
    fun resolvePath(s: String, cloudFileName: String): String {
        val resultUrl =
            if (s == "MomentJournal_CloudData") { // 根文件夹下的文件
                resolveRootFile(cloudFileName)
            } else { // 次级文件夹下的文件
                PreferenceFactory.joinPath(getFolderPath(s), cloudFileName)
            }
        return resultUrl
    }
    /**
     * Rejecting blank names and both slash kinds keeps the resolved path a direct child of the
     * root, so the name cannot reach into a subfolder.
     */
    fun checkedRootIndexPath(fileName: String): String {
        require(
            fileName.isNotBlank() &&
                !fileName.contains('/') &&
                !fileName.contains('\\')
        ) { "Invalid root index name" }
        return resolveRootFile(fileName)
    }

    /**
     * A cache hit answers true without network access. For the root, any cached root counts. For a
     * subfolder, the root entry must list a FolderCacheItem under that name. Otherwise the result
     * comes from a remote exists call.
     */
    fun folderExists(folderName: String): Boolean {
        val driveCache = MediaUtils.driveCacheFor(DriveType.WEBDAV);
        var rootCacheItem = driveCache.root
        if(folderName == "MomentJournal_CloudData"){
            if(rootCacheItem!=null){
                return true
            }
        }else {
            val children = rootCacheItem?.childrenByName?.get(folderName)
            if (children != null && children.any { it is FolderCacheItem }) {
                return true
            }
        }

        val client = requireNotNull(getOrCreateClient())
        val resultUrl = if (folderName == "MomentJournal_CloudData") {
            getRootPath()
        } else {
            getFolderPath(folderName)
        }
        val exists = client.exists(resultUrl)
        return exists
    }

    /**
     * A cached entry counts as present without a request. Otherwise a HEAD request decides, and
     * only an unsuccessful 404 yields false; when no client is available the result is false.
     */
    fun fileExists(folderName: String, cloudFileName: String): Boolean {
        val resultUrl = resolvePath(folderName,cloudFileName)
        if (!isFileCached(folderName, cloudFileName)) {
            val client = getOrCreateClient()
            if (client == null) return false
            val headRequest = Request.Builder()
                .url(resultUrl)
                .method("HEAD", null)
                .build()
            return client.client.newCall(headRequest).execute().use { response ->
                if (!response.isSuccessful && response.code == 404) false else {
                    h_2.F(response)
                    true
                }
            }
        }
        return true;
    }

    /**
     * Subfolder files are looked up in that folder's cached children, and a folder that is not
     * cached gives false. Root files need a non-empty childrenByName entry on the cached root.
     */
    fun isFileCached(folderName: String, cloudFileName: String): Boolean {
        if (folderName != "MomentJournal_CloudData") {
            val driveCache = MediaUtils.driveCacheFor(DriveType.WEBDAV);
            val children = driveCache.listFolderChildren(folderName) ?: return false
            return children.any { n -> n.name == (cloudFileName) }
        } else
        {
            val driveCache = MediaUtils.driveCacheFor(DriveType.WEBDAV);
            var rootCacheItem = driveCache.root
            return rootCacheItem!=null && rootCacheItem!!.childrenByName?.get(cloudFileName)?.isNotEmpty()==true
        }
    }

    /**
     * Returns null when the root listing has no entry with this name, and throws if that entry is
     * not a directory. Otherwise it lists the folder and returns only its files, each with id set
     * to the absolute href.
     */
    fun listDirectory(folderName: String): ArrayList<CloudFileItem>? {
        val targetPath = normalizePath(folderName)
        activeListings.remove(folderName)
        val client = checkNotNull(getOrCreateClient()) { "WebDAV complete directory listing is unavailable" }
        val parentPath = getRootPath()
        val directory = client.list(parentPath).firstOrNull { it.name == folderName }
            ?: return null
        check(directory.contentType == "httpd/unix-directory") { "Index directory path is a file" }
        val targetUrl = targetPath.toHttpUrl()
        val resources = client.list(targetPath)
        val entries = ArrayList<CloudFileItem>()
        resources.forEach { resource ->
            val href = targetUrl.resolve(resource.href.toString()) ?: throw IllegalStateException("Invalid WebDAV index href")
            when {
                // 目录自身的条目跳过
                href.encodedPath.trimStart('/') == targetUrl.encodedPath.trimStart('/') -> Unit
                href.scheme != targetUrl.scheme || href.host != targetUrl.host || href.port != targetUrl.port ||
                    !href.encodedPath.startsWith(targetUrl.encodedPath) ->
                    throw IllegalStateException("WebDAV index href is outside its directory")
                // Subfolders are skipped, so the result is never recursive.
                resource.contentType == "httpd/unix-directory" -> Unit
                else -> entries.add(toCloudFileItem(resource).copy(id = href.toString()))
            }
        }
        activeListings += folderName
        return entries
    }

    /**
     * tempName and finalName are used as absolute request URLs, and finalName also becomes the
     * returned item's id. If-None-Match "*" makes the PUT fail rather than replace an existing
     * temporary resource, and Overwrite "F" makes the MOVE fail if finalName already exists. Each
     * step must return 200, 201 or 204.
     */
    fun uploadFile(
        file: File,
        mime: String,
        tempName: String,
        finalName: String,
        fileName: String,
    ): CloudFileItem {
        val client = getOrCreateClient() ?: throw IllegalStateException("WebDAV upload client is not initialized")
        val temp = Request.Builder()
            .url(tempName)
            .header("If-None-Match", "*")
            .method("PUT", file.asRequestBody(mime.toMediaType()))
            .build()
        confirmWrite(client, temp)
        val move = Request.Builder()
            .url(tempName)
            .method("MOVE", null)
            .header("Destination", finalName)
            .header("Overwrite", "F")
            .build()
        confirmWrite(client, move)
        return CloudFileItem(finalName, null, fileName, null, null, false, file.length(), null)
    }

    /**
     * The name passes checkedRootIndexPath, so only files directly under the root can be read. The
     * whole body is buffered into memory.
     */
    fun readFileBytes(fileName: String): ByteArray {
        val client = getOrCreateClient() ?: throw IllegalStateException("WebDAV drive is not initialized")
        val path = checkedRootIndexPath(fileName)
        client.get(path).use { return it.readBytes() }
    }

    /**
     * Returns false without writing anything when the remote file is absent. Otherwise it streams
     * into a randomly named file in localFilePath, deleting it and rethrowing on any failure, and
     * publishes it under localFileName only after a complete read.
     */
    @Throws(IOException::class)
    fun downloadFile(folderName: String, cloudFileName: String, localFilePath: File, localFileName: String, listener: ProgressListener?, totalBytesHint: Long?):Boolean {
        val webDavFileUrl=resolvePath(folderName,cloudFileName)
        DiaryUtils.logWarning("CloudDrive", "downloadCloudFile-- webPath:${webDavFileUrl} 存储地址:${localFilePath}/${localFileName}")
        // 准备临时文件（避免覆盖）
        val tempFile = File(localFilePath, UUID.randomUUID().toString())

        if (tempFile.exists()) {
            tempFile.delete()
        }

        //先判断文件在不在，
        val isExist = fileExists(folderName,cloudFileName)
        if(!isExist){
            DiaryUtils.logWarning("CloudDrive", "downloadCloudFile-- 云端并不存在:${webDavFileUrl}")
            return false
        }else{
            // 下载流程
            val client = getOrCreateClient()!!
            val inputStream: InputStream = client.get(webDavFileUrl)

            val buffer = ByteArray(1024)
            var bytesReadTotal = 0L  // 累计读取字节数
            // Progress is computed only from a positive size hint; with no hint or a hint of zero
            // or less, the loop reports nothing.
            var realTotalBytes = totalBytesHint?.takeIf { it > 0L }
            var lastReportAt = 0L

            var bytesRead: Int
            try {
                inputStream.use { FileOutputStream(tempFile).use { fos ->
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        fos.write(buffer, 0, bytesRead)
                        bytesReadTotal += bytesRead
                        val total = realTotalBytes ?: continue
                        val now = SystemClock.elapsedRealtime()
                        // Reports are throttled to at most one per second. For example, 512000 of
                        // 1024000 bytes gives 0.5; the value is capped at 0.999 so that 1 is only
                        // sent after publishing.
                        if (now - lastReportAt >= 1000L) {
                            lastReportAt = now
                            val downloadProgress = (bytesReadTotal.toFloat() / total).coerceIn(0f, 0.999f)
                            listener?.onProgressDetail(
                                downloadProgress,
                                ProgressDetail(ProgressAction.DOWNLOAD, itemProgress = downloadProgress, transferredBytes = bytesReadTotal.coerceAtMost(total), totalBytes = total)
                            )
                        }
                    }
                } }
            } catch (e: Throwable) {
                tempFile.delete()
                throw e
            }
            FileMoveUtils.publishFile(tempFile, localFileName)
            // Progress 1 is sent only when a total is known; otherwise onProgress(1f) is called.
            realTotalBytes?.let { total ->
                listener?.onProgressDetail(1f, ProgressDetail(ProgressAction.DOWNLOAD, itemProgress = 1f, transferredBytes = total, totalBytes = total))
            } ?: listener?.onProgress(1f)

            a_2.s(Thread.currentThread().name,":", "downloadCloudFile-- 文件下载成功 存储地址:${localFilePath}/${localFileName}","CloudDrive")
            return true
        }
    }

    /**
     * Produces the folder URL with a trailing slash, for example "notes" gives the root URL plus
     * notes/. The name is percent-encoded as one path segment, and blank names, "." and ".." and
     * names containing slashes throw IllegalArgumentException.
     */
    fun normalizePath(folderName: String): String {
        require(
            !folderName.isBlank() &&
                folderName !in listOf(".", "..") &&
                !folderName.contains('/') &&
                !folderName.contains('\\')
        )
        val builder = getRootPath().toHttpUrl().newBuilder()
        builder.addPathSegment(folderName)
        // 追加空段，使目录地址以 "/" 结尾
        builder.addPathSegment("")
        return builder.build().toString()
    }

    companion object {

        @JvmStatic
        fun toCloudFileItem(res: DavResource): CloudFileItem {
            val props = res
            val modified = props.modified
            val contentLength = props.contentLength
            return CloudFileItem(res.name,
                null,
                res.name,
                modified?.time,
                null,
                "httpd/unix-directory" == props.contentType,
                contentLength.takeIf { it > 0L },
                null
            );
        }

        @JvmStatic
        fun confirmWrite(client: OkHttpSardine, request: Request) {
            client.client.newCall(request).execute().use { response ->
                val code = response.code
                if (code !in listOf(200, 201, 204)) throw SardineException("WebDAV index write was not confirmed", code, response.message)
            }
        }

        @JvmStatic
        fun splitFileName(cloudFileItem: CloudFileItem): Pair<String?, String?> {
            val parts = cloudFileItem.name

            if (!parts.startsWith("CacheUpload") && !parts.startsWith("C_")) {
                val parts2 = parts.split("-")
                val localId = parts2.getOrNull(0)
                val localType = parts2.getOrNull(1)
                return Pair(localId, localType)
            }
            // 有的文件夹下放了按资源分类过来的缓存文件，不做拆分
            return Pair(null, null)
        }
    }
}
