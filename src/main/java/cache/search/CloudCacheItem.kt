/*
 * Cached cloud entries expose their item and folder flag; matches compares IDs when both sides
 * have one, otherwise names, and gives false when neither is given.
 */
package cache.search

import app.cloud.CloudFileItem

abstract class CloudCacheItem {

    abstract fun isFolder(): Boolean
    abstract fun getItem(): CloudFileItem

    companion object {
        fun matches(cacheItem: CloudCacheItem, fileId: String?, fileName: String?): Boolean {
            return if(fileId != null && cacheItem.getItem().id != null)
                cacheItem.getItem().id == fileId
            else if(fileName != null)
                cacheItem.getItem().name == fileName
            else
                false
        }
    }
}
