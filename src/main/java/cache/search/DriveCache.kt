/*
 * Answers file and folder lookups for a cloud drive from an in-memory tree rooted at a
 * RootCacheItem. listAllFiles needs root assigned and markInitialized called first; the other
 * lookups return empty or null results, or do nothing, while root is null. Most queries start from
 * lookupFolder, which reads only the root's direct children, and descend at most one level into a
 * FolderCacheItem. rootName, cacheMap and driveType sit in the companion object, so every instance
 * shares them.
 */
package cache.search

import app.cloud.CloudFileItem
import app.cloud.CloudSearchInfo
import app.util6.MediaUtils


class DriveCache {

    var root: RootCacheItem? = null
    var initialized = false

    companion object {
        var rootName = "" //cloud root folder, For example: MomentJournal_CloudData ...
        val cacheMap = LinkedHashMap<String, Any>()

        var driveType: com.lp.common.cloud.data.webdav.DriveType = com.lp.common.cloud.data.webdav.DriveType.GOOGLEDRIVE
    }

    /**
     * Fails fast without a root, so initialized can only become true once a root exists.
     */
    fun markInitialized() {
        if (root == null) throw IllegalStateException("Cloud root is not initialized")
        initialized = true
    }

    /**
     * Matches any direct child of the root by exact name, file or folder alike. hadCache is true
     * whenever the name is a key, even if removeItem has emptied its list; e.g. root {"Notes":
     * [folder]} gives ([folder], true), and an unknown name gives ([], false).
     */
    fun lookupFolder(fileName: String): CacheSearchResult {
        val foundList = ArrayList<CloudCacheItem>()
        val children = root?.childrenByName?.get(fileName)
        if (children != null) {
            foundList.addAll(children)
            return CacheSearchResult(foundList, true)
        }
        return CacheSearchResult(foundList, false)
    }

    /**
     * Only the first root entry with that name is used; if it is a folder, all its children are
     * flattened in map order. Returns null, never an empty list, when the name is absent, the
     * first entry is a file, or the folder has no children.
     */
    fun listFolderChildren(folderName: String): ArrayList<CloudFileItem>? {
        val searchResult = lookupFolder(folderName)
        return if (searchResult.hadCache) {
            val folderNode = searchResult.searchList.firstOrNull()
            if (folderNode is FolderCacheItem) {
                var children: ArrayList<CloudFileItem>? = null
                for (childList in folderNode.childrenByName.values) {
                    for (childItem in childList) {
                        if (children == null) children = ArrayList()
                        children.add(childItem.getItem())
                    }
                }
                children
            } else {
                null
            }
        } else null
    }

    // Lists the files (not folders) directly under the root.
    fun listAllFiles(): ArrayList<CloudFileItem> {
        if (!initialized) throw IllegalStateException("Cloud root directory has not been read completely")
        val rootNode = root ?: throw IllegalStateException("Cloud root is not initialized")

        // Every name's list is flattened, so files sharing a name all appear, before folders are
        // dropped.
        val allItems = mutableListOf<CloudCacheItem>()
        rootNode.childrenByName.values.forEach { allItems.addAll(it) }

        val fileItems = allItems.filter { !it.isFolder() }
        return fileItems.map { it.getItem() } as ArrayList<CloudFileItem>
    }

    /**
     * Case-sensitive prefix search (ignoreCase is false). When rootName equals the fixed folder
     * literal, it scans the root's keys and takes only the first entry per matching key, folders
     * included. Otherwise it searches the children of a root folder with that literal name.
     * Returns null when nothing matches.
     */
    fun findFilesByName(name: String): ArrayList<CloudFileItem>? {
        return if (DriveCache.rootName == "MomentJournal_CloudData") {
            val rootNode = root ?: return null
            var foundFiles: ArrayList<CloudFileItem>? = null
            for ((key, value) in rootNode.childrenByName) {
                if (key.startsWith(name, false)) {
                    val cacheItem = value.firstOrNull()
                    if (cacheItem != null) {
                        if (foundFiles == null) foundFiles = ArrayList()
                        foundFiles.add(cacheItem.getItem())
                    }
                }
            }
            foundFiles
        } else {
            var foundFiles: ArrayList<CloudFileItem>? = null
            val children = listFolderChildren("MomentJournal_CloudData")
            if (children != null) {
                for (item in children) {
                    if (item.name.startsWith(name, false)) {
                        if (foundFiles == null) foundFiles = ArrayList()
                        foundFiles.add(item)
                    }
                }
            }
            foundFiles
        }
    }

    /**
     * For the root folder it looks up fileName among the root's direct children. For any other
     * folder it looks up targetFolderName under the root, then fileName inside the first
     * FolderCacheItem found. The result of MediaUtils.addAllIfEnabled is returned only when
     * non-null; every other path ends in null.
     */
    fun getFilesInFolder(targetFolderName: String, fileName: String): List<CloudFileItem>? {
        if (targetFolderName == rootName) {
            val items = ArrayList<CloudFileItem>()
            val cacheResult = lookupFolder(fileName)
            if (cacheResult.hadCache) MediaUtils.addAllIfEnabled(cacheResult, items)?.let { @Suppress("UNCHECKED_CAST") return it as List<CloudFileItem> }
        } else {
            val items = ArrayList<CloudFileItem>()
            val foundItems = ArrayList<CloudCacheItem>()
            val cacheSearchResult = lookupFolder(targetFolderName)
            val searchResult = if (cacheSearchResult.hadCache) {
                val resultList = cacheSearchResult.searchList
                if (resultList.isEmpty()) {
                    CacheSearchResult(foundItems, true)
                } else {
                    val folderItem = resultList.firstOrNull { it is FolderCacheItem } as? FolderCacheItem
                    val filesInFolder = folderItem?.childrenByName?.get(fileName)
                    if (filesInFolder != null) {
                        foundItems.addAll(filesInFolder)
                        CacheSearchResult(foundItems, true)
                    } else {
                        CacheSearchResult(foundItems, true)
                    }
                }
            } else {
                CacheSearchResult(foundItems, false)
            }
            if (searchResult.hadCache) MediaUtils.addAllIfEnabled(searchResult, items)?.let { @Suppress("UNCHECKED_CAST") return it as List<CloudFileItem> }
        }
        return null
    }

    /**
     * Removal never goes deeper than one level. The root name targets root entries; any other name
     * targets the children of every folder entry with that name under the root.
     */
    fun removeItem(info: CloudSearchInfo) {
        // Check the folder name information first.
        val folderName = info.folderName
        if (!folderName.isNullOrEmpty()) {
            if (folderName == rootName) {
                root?.removeItem(info)
            } else {
                // Search to find the node in the cache.
                val searchResult = lookupFolder(folderName)
                if (searchResult.hadCache) {
                    for (folderNode in searchResult.searchList) {
                        if (folderNode is FolderCacheItem) {
                            val children = folderNode.childrenByName
                            val fileId = info.cloudFileId
                            val fileName = info.name
                            // Same scan as RootCacheItem.removeItem: with a name only that key's
                            // list is checked; without one every list is checked and only ID
                            // matches apply.
                            if (fileName != null) {
                                val list = children[fileName]
                                list?.let {
                                    val iterator = it.iterator()
                                    while (iterator.hasNext()) {
                                        val childItem = iterator.next()
                                        if (CloudCacheItem.matches(childItem, fileId, fileName)) iterator.remove()
                                    }
                                }
                            } else {
                                children.forEach { (_, list) ->
                                    val iterator = list.iterator()
                                    while (iterator.hasNext()) {
                                        val childItem = iterator.next()
                                        if (CloudCacheItem.matches(childItem, fileId, fileName)) iterator.remove()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without a folder name, fall back to the folder ID.
            val folderId = info.folderFileId
            // The folder ID is only tested for being non-empty; removal always acts on the root's
            // entries.
            if (!folderId.isNullOrEmpty()) root?.removeItem(info)
        }
    }

}
