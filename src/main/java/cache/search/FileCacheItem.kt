/*
 * Wraps a single non-folder cloud item for the cache, reporting isFolder as false and returning
 * the item unchanged.
 */
package cache.search

import app.cloud.CloudFileItem

class FileCacheItem(private val item: CloudFileItem) : CloudCacheItem() {

    override fun isFolder(): Boolean = false

    override fun getItem(): CloudFileItem = item

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality and hash depend only on the wrapped item, and the type check keeps a file
        // wrapper from ever equalling a folder wrapper.
        if (other !is FileCacheItem) return false

        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun toString(): String {
        return "DiaryFileCacheItem(cloudFileItem=$item)"
    }
}
