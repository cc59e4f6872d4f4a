/*
 * Lends out a compiled SQLite statement for a Room database. With the RoomDatabase constructor,
 * busy is an AtomicBoolean flag and cache a lazily compiled shared statement. getStatement returns
 * the shared one when it can flip the flag from false to true, and otherwise compiles a fresh
 * statement. releaseStatement clears the flag only when handed the shared instance. The other
 * constructors fill busy and cache with a Handler and a map, or with float and int arrays, and the
 * statement methods cast these fields, so on such instances they throw ClassCastException.
 */
package app.database

import android.os.Handler
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/** Base class whose fields take a different role depending on the constructor used. */
public abstract class StatementHolder {
    @JvmField
    public var owner: Any? = null
    @JvmField
    public val busy: Any
    @JvmField
    public val cache: Serializable

    public constructor(client: androidx.work.impl.model.i_2) {
        this.owner = client
        val handler = client.c as Handler
        this.busy = handler
        this.cache = ConcurrentHashMap<Any?, Any?>()
    }

    public constructor(database: RoomDatabase) {
        this.owner = database
        this.busy = AtomicBoolean(false)
        // lazy postpones compiling until first use, so the subclass's getSql is not called while
        // this constructor is still running and the database is not touched at construction.
        val lazyStatement = lazy { createStatement() }
        // Kotlin's default synchronized lazy implementation is Serializable, which lets it sit in
        // the Serializable field.
        this.cache = lazyStatement as Serializable
    }

    public constructor(i: Int) {
        // Two floats per slot: for i = 3 this allocates 6 floats and 3 ints.
        this.busy = FloatArray(i * 2)
        this.cache = IntArray(i)
    }

    public abstract fun prepare()

    public fun createStatement(): SupportSQLiteStatement? {
        val sql = getSql()
        val database = owner as RoomDatabase
        // Room throws here when called on the main thread or inside a suspending transaction.
        database.assertNotMainThread()
        database.assertNotSuspendingTransaction()
        return database.openHelper.writableDatabase.compileStatement(sql)
    }

    public abstract fun getSql(): String

    public abstract fun start()

    /** Returns the shared statement if it is free, otherwise a newly compiled one. */
    public fun getStatement(): SupportSQLiteStatement? {
        val database = owner as RoomDatabase
        database.assertNotMainThread()
        val inUse = busy as AtomicBoolean
        // Only the caller that flips false to true gets the shared statement, and concurrent
        // callers get a freshly compiled one until it is released.
        val acquired = inUse.compareAndSet(false, true)
        return if (acquired) {
            (cache as Lazy<*>).value as SupportSQLiteStatement?
        }
        else createStatement()
    }

    public abstract fun stop()

    public abstract fun reset()

    public fun releaseStatement(statement: SupportSQLiteStatement) {
        val shared = (cache as Lazy<*>).value
        // Identity check: releasing a freshly compiled statement leaves the flag as it is, so only
        // returning the shared instance frees it.
        if (statement === shared) {
            val inUse = busy as AtomicBoolean
            inUse.set(false)
        }
    }

    public abstract fun release()

    public companion object {

        @JvmStatic
        public fun newExecutor(threads: Int, name: String): ThreadPoolExecutor {
            // Core and maximum size are equal, so the pool stays at a fixed thread count with an
            // unbounded queue. Every thread it creates gets the same name.
            return ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()) { runnable -> Thread(runnable, name) }
        }
    }
}
