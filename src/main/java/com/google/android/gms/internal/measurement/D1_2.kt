package com.google.android.gms.internal.measurement

import android.app.Activity
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Layout
import android.view.View
import android.view.ViewGroup
import app.diary.model.AccountCredentials
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import com.ns.yc.yccustomtextlib.edit.EffectScope
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.Callable
import java.util.concurrent.Delayed
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * App helpers that the build had merged into one holder: the login bridge the application sets at
 * start, view lookup for the binding classes, the locally stored account, the executors used by
 * the camera code, and the rich-item defaults.
 */
object D1_2 {

    /**
     * The version stage that opens a full cloud sync (SyncWorker). The session opened before it has
     * already read the cloud version, so nothing is left to do here.
     */
    @JvmStatic
    fun h() {}

    /**
     * The login bridge (an AppBridge) that LockTimeApplication.onCreate sets; login and policy
     * screens open only while it is set.
     */
    @JvmField
    var b: Any? = null

    /**
     * Finds the view with [id] among the children of [view] and their descendants, the way the
     * view-binding classes look up their views. A [view] that is not a ViewGroup has no match.
     */
    @JvmStatic
    fun <T : View> n(id: Int, view: View): T? {
        if (view !is ViewGroup) return null
        for (i in 0 until view.childCount) {
            val found = view.getChildAt(i).findViewById<T>(id)
            if (found != null) return found
        }
        return null
    }

    /** Runs each task at once on the calling thread. */
    @JvmStatic
    fun m(): Executor = DIRECT

    /** Runs tasks on the main thread, scheduled ones after their delay. */
    @JvmStatic
    fun v(): ScheduledExecutorService = MAIN

    /** The locally stored account (the first row of UserInfo), or null when none is stored. */
    @JvmStatic
    fun p(): AccountCredentials? {
        val db = database()
        db.openHelper.readableDatabase.query(
            "SELECT id, email, password, userTypeCode, expirationTime FROM UserInfo LIMIT 1"
        ).use { cursor ->
            if (!cursor.moveToFirst()) return null
            return AccountCredentials(
                if (cursor.isNull(0)) null else cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getLong(4)
            )
        }
    }

    /**
     * Stores the signed-in account in place of any earlier one. [serverUserType] is the server's
     * user type; its code ("0", "1" or "2") is what the table keeps.
     */
    @JvmStatic
    fun s(email: String, password: String, serverUserType: Any?, expirationTime: Long) {
        val db = database()
        db.runInTransaction {
            val sql = db.openHelper.writableDatabase
            sql.execSQL("DELETE FROM UserInfo")
            sql.execSQL(
                "INSERT INTO UserInfo (email, password, userTypeCode, expirationTime) VALUES (?, ?, ?, ?)",
                arrayOf<Any?>(email, password, userTypeCode(serverUserType), expirationTime)
            )
        }
    }

    /** Writes back the stored account [user] (its row is found by id). */
    @JvmStatic
    fun B(user: AccountCredentials) {
        val db = database()
        db.runInTransaction {
            db.openHelper.writableDatabase.execSQL(
                "UPDATE UserInfo SET email = ?, password = ?, userTypeCode = ?, expirationTime = ? WHERE id = ?",
                arrayOf<Any?>(user.email, user.password, user.userTypeCode, user.expirationTime, user.id)
            )
        }
    }

    private fun database(): AppDatabase = AppDatabase.getInstance(LockTimeApplication.instance!!)

    /**
     * The stored code of a user type: "1" for a subscriber, "2" for a lifetime member and "0"
     * (free) for anything else, the codes UserInfoObserver and the server use.
     */
    private fun userTypeCode(type: Any?): String = when (type) {
        is String -> type
        is Number -> type.toString()
        is Enum<*> -> when (type.name) {
            "VIP", "SUBSCRIBE" -> "1"
            "LIFETIME", "LIFETIME_VIP", "PERMANENT_SUBSCRIBE" -> "2"
            else -> "0"
        }
        else -> "0"
    }

    /**
     * Copies the image at [path] into the shared Pictures collection under [displayName].
     * Throws when the copy fails, so the caller can fall back to sharing.
     */
    @JvmStatic
    fun C(activity: Activity, path: String, displayName: String) {
        val source = File(path)
        val mime = if (path.endsWith(".png", true)) "image/png" else "image/jpeg"
        val name = if (displayName.contains('.')) displayName else displayName + if (mime == "image/png") ".png" else ".jpg"
        val resolver = activity.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, mime)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("MediaStore insert failed for $name")
        try {
            val out = resolver.openOutputStream(uri) ?: throw IllegalStateException("No output stream for $uri")
            out.use { o -> FileInputStream(source).use { it.copyTo(o) } }
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            throw e
        }
    }

    // The default bodies of the rich items' style hooks: an item that does not support a style
    // leaves itself unchanged.
    @JvmStatic
    fun E(item: Any, alignment: Layout.Alignment, scope: EffectScope) {}

    @JvmStatic
    fun F(item: Any, color: Int, scope: EffectScope) {}

    @JvmStatic
    fun G(item: Any, value: Float, scope: EffectScope) {}

    @JvmStatic
    fun H(item: Any, value: Int, scope: EffectScope) {}

    @JvmStatic
    fun I(item: Any, value: Float, scope: EffectScope) {}

    @JvmStatic
    fun i(item: Any) {}

    private val DIRECT = Executor { it.run() }

    private val MAIN: ScheduledExecutorService by lazy { MainThreadExecutor(Handler(Looper.getMainLooper())) }

    /** Posts to [handler]; only the one-shot schedule calls are supported, as the callers use. */
    private class MainThreadExecutor(private val handler: Handler) : AbstractExecutorService(), ScheduledExecutorService {

        override fun execute(command: Runnable) {
            if (!handler.post(command)) {
                throw java.util.concurrent.RejectedExecutionException("$handler is shutting down")
            }
        }

        override fun schedule(command: Runnable, delay: Long, unit: TimeUnit): ScheduledFuture<*> =
            schedule(Callable { command.run(); null }, delay, unit)

        override fun <V> schedule(callable: Callable<V>, delay: Long, unit: TimeUnit): ScheduledFuture<V> {
            val runAt = System.nanoTime() + unit.toNanos(delay)
            val task = DelayedTask(callable, runAt, handler)
            if (!handler.postDelayed(task, unit.toMillis(delay))) {
                throw java.util.concurrent.RejectedExecutionException("$handler is shutting down")
            }
            return task
        }

        override fun scheduleAtFixedRate(command: Runnable, initialDelay: Long, period: Long, unit: TimeUnit): ScheduledFuture<*> =
            throw UnsupportedOperationException("${javaClass.simpleName} does not yet support fixed-rate scheduling.")

        override fun scheduleWithFixedDelay(command: Runnable, initialDelay: Long, delay: Long, unit: TimeUnit): ScheduledFuture<*> =
            throw UnsupportedOperationException("${javaClass.simpleName} does not yet support fixed-delay scheduling.")

        override fun shutdown() =
            throw UnsupportedOperationException("${javaClass.simpleName} cannot be shut down. Use Looper.quitSafely().")

        override fun shutdownNow(): MutableList<Runnable> =
            throw UnsupportedOperationException("${javaClass.simpleName} cannot be shut down. Use Looper.quitSafely().")

        override fun isShutdown(): Boolean = false

        override fun isTerminated(): Boolean = false

        override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean =
            throw UnsupportedOperationException("${javaClass.simpleName} cannot be shut down. Use Looper.quitSafely().")
    }

    private class DelayedTask<V>(callable: Callable<V>, private val runAt: Long, private val handler: Handler) :
        FutureTask<V>(callable), ScheduledFuture<V> {

        override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
            val cancelled = super.cancel(mayInterruptIfRunning)
            if (cancelled) handler.removeCallbacks(this)
            return cancelled
        }

        override fun getDelay(unit: TimeUnit): Long = unit.convert(runAt - System.nanoTime(), TimeUnit.NANOSECONDS)

        override fun compareTo(other: Delayed): Int =
            getDelay(TimeUnit.NANOSECONDS).compareTo(other.getDelay(TimeUnit.NANOSECONDS))
    }
}
