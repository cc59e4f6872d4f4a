/*
 * Holds the top-level entries of the cloud root folder, keyed by name. addRootItems fills the map,
 * wrapping each item as a file or folder entry. removeItem drops entries that match a search
 * record by the ID-before-name rule of CloudCacheItem.matches. DriveCache reads childrenByName
 * directly for all of its lookups.
 */
package cache.search

import app.cloud.CloudFileItem
import app.cloud.CloudSearchInfo
import com.tencent.mm.opensdk.modelbiz.a_2
import android.util.Log

class RootCacheItem(private val item: CloudFileItem) : CloudCacheItem() {
    // Cached items keyed by name.
    val childrenByName = LinkedHashMap<String, MutableList<CloudCacheItem>>()
    override fun isFolder(): Boolean = true
    override fun getItem(): CloudFileItem = item

    fun addRootItems(items: List<CloudFileItem>) {
        Log.i("CloudDrive", "${Thread.currentThread().name}:添加根目录下的缓存文件 item size = ${items.size}")
        for (item in items) {
            a_2.s(
                Thread.currentThread().name,
                ":",
                "添加根目录下的缓存文件夹 ${item.name} isFolder:${item.isFolder} diaryUUIDMap:size = ${childrenByName.size}",
                "CloudDrive"
            )
            if (item.isFolder) {
                val folderItem = FolderCacheItem(item)
                // An item whose name is already a key is appended to that name's list in arrival
                // order, so adding the same batch twice doubles every list.
                childrenByName[item.name]?.add(folderItem) ?: kotlin.run {
                    childrenByName[item.name] = mutableListOf<CloudCacheItem>(folderItem)
                }
            } else {
                val fileItem = FileCacheItem(item)
                childrenByName[item.name]?.add(fileItem) ?: kotlin.run {
                    childrenByName[item.name] = mutableListOf<CloudCacheItem>(fileItem)
                }
            }
        }
    }

    fun removeItem(info: CloudSearchInfo) {
        val children = this.childrenByName
        val fileId = info.cloudFileId
        val fileName = info.name
        // With a name, only that name's list is scanned. For example, an info with name "a" and ID
        // "1" removes entries under "a" whose item ID is "1", or every entry under "a" when either
        // ID is null.
        if (fileName != null) {
            val list = children[fileName]
            list?.let {
                val iterator = it.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (CloudCacheItem.matches(item, fileId, fileName)) iterator.remove()
                }
            }
        } else {
            // Without a name, every list is scanned and only ID matches are removed; in both
            // branches emptied lists stay in the map under their name.
            children.forEach { (_, list) ->
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (CloudCacheItem.matches(item, fileId, fileName)) iterator.remove()
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RootCacheItem) return false

        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun toString(): String {
        return "DiaryRootDataFolderItem(cloudFileItem=$item)"
    }
}
