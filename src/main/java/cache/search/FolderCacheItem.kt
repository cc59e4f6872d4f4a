/*
 * Wraps a cloud folder item and holds its children grouped by name, with each name mapping to a
 * list so several entries may share it.
 */
package cache.search

import app.cloud.CloudFileItem

class FolderCacheItem(private val item: CloudFileItem) : CloudCacheItem() {
    val childrenByName = LinkedHashMap<String, MutableList<CloudCacheItem>>()
    override fun isFolder(): Boolean = true

    override fun getItem(): CloudFileItem = item

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality ignores childrenByName, so folders wrapping equal items compare equal even when
        // their children differ.
        if (other !is FolderCacheItem) return false

        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun toString(): String {
        return "DiaryFolderCacheItem(cloudFileItem=$item)"
    }
}
