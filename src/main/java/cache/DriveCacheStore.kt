package cache

import app.cloud.CloudFileItem
import app.util6.MediaUtils
import cache.search.CloudCacheItem
import cache.search.DriveCache
import cache.search.RootCacheItem
import com.lp.common.cloud.data.webdav.DriveType

/**
 * The listing cache of one cloud drive type (the same DriveCache that MediaUtils.driveCacheFor hands
 * out), seen through its root folder's entries by name.
 */
class DriveCacheStore(val cache: DriveCache) {
    /** The root folder's cache; null until the drive's root listing was read. */
    val rootCache: RootEntries? get() = cache.root?.let { RootEntries(it) }

    /** The entries directly under the root folder. */
    class RootEntries(val root: RootCacheItem) {
        /** Keyed by file name; several entries may share a name. */
        val filesByName: Map<String, List<Entry>>
            get() = root.childrenByName.mapValues { (_, items) -> items.map { Entry(it) } }
    }

    /** One cached file or folder. */
    class Entry(val item: CloudCacheItem) {
        fun toFileItem(): CloudFileItem = item.getItem()
    }

    companion object {
        @JvmStatic
        fun of(driveType: DriveType): DriveCacheStore = DriveCacheStore(MediaUtils.driveCacheFor(driveType))
    }
}
