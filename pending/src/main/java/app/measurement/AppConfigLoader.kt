/*
 * An LRU-style cache holding up to 20 entries, keyed by app id. On a miss it reads the stored
 * config row from the owner's database, then parses and stores that config through the owner. It
 * then returns the owner's cached entry for that id, or null when the database has no row.
 */
package app.measurement

import app.cache.LruCache2
import app.checks.Checks

class AppConfigLoader(val owner: CacheHost) : LruCache2<String, com.google.android.gms.internal.measurement.C_2>(20) {

    override fun load(str: String): com.google.android.gms.internal.measurement.C_2? {
        Checks.requireNotEmpty(str)
        val host = this.owner
        // Runs on the owner before its storage is read, so the database and config cache are
        // ready.
        host.prepare()
        Checks.requireNotEmpty(str)
        val sQLiteDatabase = host.services.storage
        // Fails before the query if the storage is not initialized.
        ConfigRepository.requireInitialized(sQLiteDatabase)
        val row = sQLiteDatabase.loadConfigRow(str)
        if (row != null) {
            val logger = (host.runtime as DeepLinkContext).logger
            DeepLinkContext.checkReady(logger)
            logger.verbose.logValue(str, "Populate EES config from database on cache miss. appId")
            // Must run before the snapshot below, so that the copy can hold the freshly stored
            // entry for this app id.
            host.storeConfig(str, host.parseConfig(str, row.data as ByteArray))
            val cache = host.configCache
            // Copy of the cache contents, taken under the cache's lock
            val map = synchronized(cache.lock) {
                val entries = cache.store.map.entries
                val copy = LinkedHashMap<Any?, Any?>(entries.size)
                for (entry in cache.store.map.entries) {
                    copy[entry.key] = entry.value
                }
                copy
            }
            // Yields null if storing did not leave an entry under this exact key.
            return map[str] as com.google.android.gms.internal.measurement.C_2?
        } else {
            return null
        }
    }
}
