/*
 * Runs submitted work one task at a time on a delegate executor. execute wraps each runnable in a
 * TaskRunnable that also holds this executor, queues it under lock, and calls runNext only when
 * active is null. runNext polls the head of the queue into active and hands it to the delegate.
 * active becomes null again only when runNext polls an empty queue, so until then new tasks just
 * wait in the queue. Both methods take the same lock.
 */
package app.database

import R.TaskRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/** Runs submitted tasks one after another on the delegate executor. */
class SerialExecutor : Executor {
    @JvmField
    val lock: Any
    @JvmField
    val delegate: Executor
    @JvmField
    val tasks: ArrayDeque<Runnable>
    @JvmField
    var active: Runnable? = null
    /**
     * Chosen by the constructor: 0 for a plain Executor, 1 for the appCompat flavour, and 2 when
     * the static argument type is ExecutorService, since Kotlin picks the most specific overload.
     */
    @JvmField
    val mode: Int

    constructor(executor: Executor) {
        mode = 0
        delegate = executor
        tasks = ArrayDeque()
        lock = Any()
    }

    constructor(executor: ExecutorService) {
        mode = 2
        delegate = executor
        tasks = ArrayDeque()
        lock = Any()
    }

    // The appcompat flavour: appcompat's own per-task executor is package-private, so the caller
    // hands in the executor that plays its part.
    constructor(executor: Executor, appCompat: Boolean) {
        mode = if (appCompat) 1 else 0
        lock = Any()
        tasks = ArrayDeque()
        delegate = executor
    }

    fun runNext() {
        when (mode) {
            0 -> {
                synchronized(lock) {
                    // poll returns null on an empty queue, which stores null in active and so lets
                    // the next execute call start draining again.
                    val task = tasks.poll()
                    active = task
                    if (task != null) {
                        // This runs while lock is held; JVM monitors are reentrant, so a delegate
                        // that runs the task inline on this thread can re-enter execute or runNext
                        // without deadlocking.
                        delegate.execute(task)
                    }
                }
            }
            1 -> {
                synchronized(lock) {
                    val task = tasks.poll()
                    active = task
                    if (task != null) {
                        delegate.execute(task)
                    }
                }
            }
            else -> {
                synchronized(lock) {
                    val task = tasks.poll()
                    active = task
                    if (task != null) {
                        (delegate as ExecutorService).execute(task)
                    }
                }
            }
        }
    }

    override fun execute(runnable: Runnable) {
        when (mode) {
            0 -> {
                synchronized(lock) {
                    // Mode 0 uses wrapper kind 26 with the runnable first, while modes 1 and 2 use
                    // kind 27 with this executor first.
                    tasks.offer(TaskRunnable(runnable, 26, this))
                    // A non-null active means a task is already in flight, so the new task only
                    // waits in the queue.
                    if (active == null) {
                        runNext()
                    }
                }
            }
            1 -> {
                synchronized(lock) {
                    tasks.add(TaskRunnable(this, 27, runnable))
                    if (active == null) {
                        runNext()
                    }
                }
            }
            else -> {
                synchronized(lock) {
                    // Same hand-over as type 27: run the task, then start the next one.
                    tasks.add(TaskRunnable(this, 27, runnable))
                    if (active == null) {
                        runNext()
                    }
                }
            }
        }
    }
}
