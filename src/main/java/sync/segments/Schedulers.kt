package sync.segments

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Where background segments of work run. */
object Schedulers {
    private val default: ExecutorService by lazy {
        Executors.newFixedThreadPool(maxOf(2, Runtime.getRuntime().availableProcessors()))
    }

    /** The shared pool used when a caller names no scheduler of its own. */
    fun defaultScheduler(): ExecutorService = default
}
