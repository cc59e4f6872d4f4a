package app.util6

import cache.search.DriveCache

/**
 * One DriveCache per cloud drive type, keyed by DriveType.typeIndex, read and filled by
 * MediaUtils.driveCacheFor (a cache is made the first time a drive type asks for one).
 */
internal val driveCacheInstances = HashMap<Int, DriveCache>()

internal val DriveCache.Companion.instances: HashMap<Int, DriveCache>
    get() = driveCacheInstances
