package com.lp.diary.time.lock

import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import app.common2.PrefsStore
import app.cloud.WebDavConfigHolder
import app.feature.AppBridge
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import app.util6.driveCacheInstances
import cache.search.DriveCache
import java.util.concurrent.Executors
import mood.loader.MoodLoaderManager
import org.robolectric.RuntimeEnvironment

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

    /**
     * WorkManager for this application, as its own initializer makes it in a merged manifest (its own
     * instance: WorkManager.initialize would hand back the one an earlier test's application made).
     */
    fun freshWorkManager() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build()))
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

    /**
     * One app database, as in a process: AppBridge.getDatabase (LockTimeApplication.databaseLazy,
     * kept for the whole JVM once read) and AppDatabase.getInstance give the same one. A test that
     * opened a database of its own calls this in its @After instead of leaving AppDatabase.instance
     * null, else the next getInstance builds a second database beside the one AppBridge returns.
     */
    fun sameDatabase() {
        val lazy = LockTimeApplication.databaseLazy
        AppDatabase.instance = if (lazy.isInitialized()) lazy.value as AppDatabase else null
    }

    /**
     * FileProvider's roots parsed again, as a new process does: it keeps them per authority for the
     * JVM, with the data folders of the test that shared a file first, and refuses other folders.
     */
    fun freshFileProvider() {
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>
        synchronized(cache) { cache.clear() }
    }

    /**
     * EGL14's "no display, context, surface" handles as its native class init sets them on a device
     * (Robolectric leaves them null; the notebook reader's page-turn view holds them), or null again
     * when not [present].
     */
    fun eglConstants(present: Boolean) {
        fun <T> handle(type: Class<T>): T? = if (!present) null else type.getDeclaredConstructor(Long::class.javaPrimitiveType).apply { isAccessible = true }.newInstance(0L)
        EGL14.EGL_NO_DISPLAY = handle(EGLDisplay::class.java)
        EGL14.EGL_NO_CONTEXT = handle(EGLContext::class.java)
        EGL14.EGL_NO_SURFACE = handle(EGLSurface::class.java)
    }
}
