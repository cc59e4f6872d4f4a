package app.util6

import cache.search.DriveCache

/**
 * One DriveCache per cloud drive type, keyed by DriveType.typeIndex, read and filled by
 * MediaUtils.driveCacheFor (a cache is made the first time a drive type asks for one). They live
 * in DriveCache.cacheMap, which CloudDriveManager.clearCache and change2NewDrive empty: a re-cache
 * or a changed account then starts from a fresh root folder and listing.
 */
@Suppress("UNCHECKED_CAST")
internal val driveCacheInstances: MutableMap<Any, Any>
    get() = DriveCache.cacheMap as MutableMap<Any, Any>

internal val DriveCache.Companion.instances: MutableMap<Any, Any>
    get() = driveCacheInstances
