package async

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs the payment SDK's background work, one task at a time. */
object AsyncExecutor {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "sdk-async").apply { isDaemon = true }
    }

    @JvmStatic
    fun execute(task: Runnable) {
        executor.execute(task)
    }
}
