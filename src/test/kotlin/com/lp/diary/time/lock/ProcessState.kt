package com.lp.diary.time.lock

import androidx.lifecycle.LiveData
import app.common2.PrefsStore
import app.cloud.WebDavConfigHolder
import app.feature.AppBridge
import app.util6.driveCacheInstances
import cache.search.DriveCache
import mood.loader.MoodLoaderManager

/**
 * Maven runs all test classes in one JVM (one Robolectric sandbox), so the app's process-wide
 * statics outlive a test and its application. These put back what a new process starts with.
 */
object ProcessState {

    /** The preference store is opened again on the application of the running test. */
    fun freshPrefs() {
        PrefsStore.instance = null
        PrefsStore.prefs = null
    }

    /**
     * No cloud drive state of an earlier test: the drive caches (a WebDAV root folder cached for an
     * earlier server is never looked up or created again), no cached account, no config update pending.
     */
    fun freshCloud() {
        driveCacheInstances.clear()
        DriveCache.cacheMap.clear()
        WebDavConfigHolder.cachedConfig = null
        neverSet(WebDavConfigHolder.configLiveData)
    }

    /** The moods of a fresh install: the built-in ones (the database is one per process; other tests add their own). */
    fun onlyBuiltInMoods() {
        val builtIn = MoodLoaderManager.getDefaultMoods().map { it.uuid }
        AppBridge.getDatabase().openHelper.writableDatabase.delete("MoodInfo",
            "uuid NOT IN (" + builtIn.joinToString(",") { "?" } + ")", builtIn.toTypedArray())
    }

    /**
     * Static LiveData as a new process has it: never set, and no postValue of an earlier test still
     * waiting (its message went with that test's main looper, and LiveData posts again only after it ran).
     */
    fun neverSet(vararg data: LiveData<*>) {
        val type = LiveData::class.java
        fun field(name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        val notSet = field("NOT_SET").get(null)
        for (live in data) {
            synchronized(field("mDataLock").get(live)) { field("mPendingData").set(live, notSet) }
            field("mData").set(live, notSet)
            field("mVersion").setInt(live, -1)
        }
    }
}
